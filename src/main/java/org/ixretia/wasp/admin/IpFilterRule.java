package org.ixretia.wasp.admin;

import java.io.Serializable;

/**
 * IP filter rule record.
 *
 */
public class IpFilterRule implements Serializable {

  /* IP address */
  public String address;
  /* network mask */
  public String netmask;
  /* allow or deny */
  public boolean allow;

  /** It's a convenient constructor */
  public IpFilterRule() {
  }

  /** It's a convenient constructor */
  public IpFilterRule(String address, String netmask, boolean allow) {
    this.address = address;
    this.netmask = netmask;
    this.allow = allow;
  }

    /**
     * A null address or netmask is hashed as the text "any", so rules with null fields still get a
     * hash. The others are hashed in lower case, as equals ignores their case.
     */
    public int hashCode() {
        return ( 
			( (address == null) ? "any" : address.toLowerCase())
			+ ( (netmask == null) ? "any" : netmask.toLowerCase()) 
			+ ( (allow == true) ? "true" : "false")).hashCode();
    }
    
    public boolean equals(Object a) {
	if (a == null)
	    return false;
	if (this == a)
	    return true;

	if (!(a instanceof IpFilterRule))
		return false;
	
	IpFilterRule rule = (IpFilterRule) a;
	
	// Address and netmask compare case-insensitively, and a null field equals only a null field.
	// The allow flag must match as well.
	return 
		(	( address == null && rule.address == null ) ||
			( rule.address != null && rule.address.equalsIgnoreCase(address) )
		)
		&&
		(	( netmask == null && rule.netmask == null ) ||
			( rule.netmask != null && rule.netmask.equalsIgnoreCase(netmask) )
		)
		&&
		(	( allow == rule.allow )	);
    }

    public String toString() {
	return "[address: " + address + "; netmask: " + netmask + "; allow: " + allow + "]";
    }


}
