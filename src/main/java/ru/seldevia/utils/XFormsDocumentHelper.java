/*
 * Reads and writes the values of child elements of an XML document's root, addressing them with
 * JXPath paths of the form /rootName/attrName. It can also append repeated CDATA-valued elements
 * through plain DOM calls. Every method shares the one wrapped Document, so setters change it in
 * place and later getters see the change. Required lookups let a JXPath exception escape. Optional
 * ones turn it into null or, through String.valueOf, the text "null".
 */
package ru.seldevia.utils;

import com.documentum.fc.common.DfLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.JXPathException;
import org.apache.commons.jxpath.Pointer;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XFormsDocumentHelper {
    /**
     * Assigned only in the constructor; each lookup builds a fresh JXPath context over it.
     */
    private Document document;

    public XFormsDocumentHelper(Document document) {
        this.document = document;
    }

    public Pointer getPointer(String fieldName) {
        // A new context per call caches nothing between lookups, so DOM edits made by other
        // methods are visible to the next path.
        JXPathContext context = JXPathContext.newContext(document);
        return context.getPointer(fieldName);
    }

    public String setAttributeValue(String attrName, String value) {
        String rootNode = document.getDocumentElement().getNodeName();
        DfLogger.debug(this, "Root node {0}", new Object[]{rootNode}, null);
        // For root element form and attrName title the path is /form/title. attrName may itself be
        // a longer relative path.
        Pointer nodePointer = getPointer("/" + rootNode + "/" + attrName);
        nodePointer.setValue(value);
        return value;
    }

    public String setAttributeValueNoRequired(String attrName, String value) {
        try {
            // Any failure, including a missing element, is swallowed and the value is returned as
            // if it had been set, so callers cannot tell whether the document changed.
            return setAttributeValue(attrName, value);
        } catch (Throwable tr) {
            return value;
        }
    }

    /**
     * set CDATA value to field attrName
     */
    public void setAttributeValues(String attrName, List<String> values) {
        // At least one element named attrName must exist, and the first one must be a direct
        // child of the root, since new nodes are inserted before it in the root. Values are
        // appended as CDATA and existing content is kept. An empty list changes nothing.
        Element element = document.getDocumentElement();
        NodeList list = element.getElementsByTagName(attrName);
        Element child = null;
        if (values.size() > 0) {
            // Walks the values from last to first. The last value goes into the existing first
            // element, and each earlier value gets a new element inserted before the previous one.
            // For [a, b, c] the root ends with elements holding a, b, then c, with c appended to
            // the original element's content.
            for (int i = values.size() - 1; i >= 0; i--) {
                String value = values.get(i);
                if (child == null) {
                    child = (Element) list.item(0);
                } else {
                    // create next node
                    Element newChild = document.createElement(child.getTagName());
                    element.insertBefore(newChild, child);
                    child = newChild;
                }
                // set CDATA value
                CDATASection section = document.createCDATASection(value);
                child.appendChild(section);
            }
        }
    }

    public String getAttributeValue(String attrName) {
        // Uses the required lookup, so a missing element throws instead of returning.
        return String.valueOf(getAttributeValueObject(attrName));
    }

    public String getAttributeValue(String attrName, boolean required) {
        // With required false and a missing element the result is the four-letter text null, not a
        // null reference.
        return String.valueOf(getAttributeValueObject(attrName, required));
    }

    public Object getAttributeValueObject(String attrName) {
        return getAttributeValueObject(attrName, true);
    }

    public Object getAttributeValueObject(String attrName, boolean required) {
        String rootNode = document.getDocumentElement().getNodeName();
        DfLogger.debug(this, "Root node {0}", new Object[]{rootNode}, null);
        Pointer nodePointer;
        try {
            // Only pointer creation is guarded; the JXPathException raised here decides between
            // rethrowing and returning null.
            nodePointer = getPointer("/" + rootNode + "/" + attrName);
        } catch (JXPathException ex) {
            if (required) {
                throw ex;
            } else {
                return null;
            }
        }
        Object value = nodePointer.getValue();
        DfLogger.debug(this, "value {0} of {1}", new Object[]{value, attrName}, null);
        return value;
    }

    public List<String> getAttributeValues(String attrName) {
        List<String> result = new ArrayList<String>();
        String rootNode = document.getDocumentElement().getNodeName();
        DfLogger.debug(this, "Root node {0}", new Object[]{rootNode}, null);
        String valueXPath = "/" + rootNode + "/" + attrName;
        JXPathContext context = JXPathContext.newContext(document);

        context.getPointer(valueXPath);
        // iterate yields a value for each matching element, so repeated elements, such as those
        // added by setAttributeValues, all come back, each converted with String.valueOf.
        Iterator it = context.iterate(valueXPath);
        if (it == null) {
            return result;
        }
        while (it.hasNext()) {
            Object obj = it.next();
            String str = String.valueOf(obj);
            result.add(str);
        }
        return result;
    }
}
