package org.ixretia.wasp.admin;

/**
 * ControlOperations class has been introduced to compress the number of 
 * operations needed by administration service. The operations and their 
 * semantics follow.
 * <PRE>
 *                                   Short Name
 *                             ===========================
 * operation    semantics        Short Name   Parameters   Return Value
 * ===============================================================
 * NOP          no operation     -            -            -
 * ENABLE       makes this object available "Enable"
 * DISABLE      makes this object unavailable      "Disable"
 * START        starts service instance            "Start"
 * STOP         stops service instance             "Stop"
 * GET          gets an object         "Get"        <selector>   <object>
 * GET_ALL      gets all objects       "GetAll"     <selector>   [ ... ]
 * ADD          adds an object         "Add"        <object>     <objectid>
 * SET          adds an object         "Set"        <object>     -
 * REPLACE      replace an object      "Replace"    <object>     <old object>
 * REMOVE       removes an object      "Remove"     <selector>   <object>
 * REMOVE_ALL   removes all objects    "RemoveAll"  -            [ ... ]
 * CLEAN        cleans an object       "Clean"      <selector>   -
 * RESET        resets counters        "Reset"      -            -
 * STORE        stores objects         "Store"      -            -
 * LOAD         loads objects          "Load"       -            -
 * ADD_RULE     adds an IP filter rule "AddRule"    <rule>       -
 * REMOVE_RULE  removes an IP filter rule "RemoveRule" <rule>    -
 * </PRE>
 * Constants ENABLE, DISABLE, START, STOP can be &quot;OR&quot;ed together
 * to add multiple flags to an operation.
 *
 */

public class ControlOperations {
    /**
     * 0x00000000 No operation.
     */
    public static final int NOP         = 0x00000000;
    
    /**
     * 0x00000002 Makes object available Enable.
     */
    public static final int ENABLE      = 0x00000002;

    /**
     * 0x00000004 Makes object unavailable Disable.
     */
    public static final int DISABLE     = 0x00000004;
 
    /**
     * 0x00000008 Activate object Start.
     */  
    public static final int START       = 0x00000008;
    
    /**
     * 0x00000010 Deactivate object Stop.
     */
    public static final int STOP        = 0x00000010;

    /**
     * 0x00000020 Get object Get.
     */   
    public static final int GET         = 0x00000020;

    /**
     * 0x00000040 Get all objects GetAll.
     */      
    public static final int GET_ALL     = 0x00000040;

    /**
     * 0x00000080 Add Add.
     * @see #SET
     */      
    public static final int ADD         = 0x00000080;

    /**
     * 0x00000100 Set object Set.
     */          
    public static final int SET         = 0x00000100;

        
    /**
     * 0x00000200 Replace object Replace.
     */      
    public static final int REPLACE     = 0x00000200;

    /**
     * 0x00000400 Remove object Remove.
     */      
    public static final int REMOVE      = 0x00000400;

    /**
     * 0x00000800 Remove all objects RemoveAll.
     */      
    public static final int REMOVE_ALL  = 0x00000800;

    /**
     * 0x00001000 Clean Clean.
     */      
    public static final int CLEAN       = 0x00001000;

    /**
     * 0x00002000 Reset Reset.
     */      
    public static final int RESET       = 0x00002000;

    /**
     * 0x00004000 Store Store.
     */      
    public static final int STORE       = 0x00004000;

    /**
     * 0x00008000 Load Load.
     */      
    public static final int LOAD        = 0x00008000;
    
    /**
     * 0x00010000 Add a new IP filter rule AddRule.
     */
    public static final int ADD_RULE  = 0x00010000;

    /**
     * 0x00020000 Remove an IP filter rule RemoveRule.
     */
    public static final int REMOVE_RULE  = 0x00020000;

 }
