package com.idoox.config.xml;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.idoox.config.Configurable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the hosting server's configuration store: one XML file, read at start and written
 * back by flush.
 */
public class XMLConfigurator {

    private final File file;
    private final Document document;

    public XMLConfigurator(File file) throws Exception {
        this.file = file;
        this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    public Document getDocument() {
        return document;
    }

    /**
     * The element anywhere in the document whose tag is the type, its first letter in either case,
     * and whose name attribute is the name; null when there is none.
     */
    public synchronized Configurable getConfigurable(String type, String name) {
        String rest = type.substring(1);
        String[] tags = {type.substring(0, 1).toLowerCase() + rest, type.substring(0, 1).toUpperCase() + rest};
        for (int t = 0; t < tags.length; t++) {
            NodeList elements = document.getElementsByTagName(tags[t]);
            for (int i = 0; i < elements.getLength(); i++) {
                Element element = (Element) elements.item(i);
                if (element.getAttribute("name").equals(name)) {
                    return new XMLConfigurable(element);
                }
            }
        }
        return null;
    }

    public synchronized void flush() {
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
        } catch (Exception e) {
            throw new IllegalStateException("Unable to write " + file, e);
        }
    }
}
