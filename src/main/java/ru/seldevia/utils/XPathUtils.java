/*
 * Stateless wrappers that build a new XPathProcessor for each call over the given document or
 * node. They return the XPath result as a string, a single node or a node list.
 */
package ru.seldevia.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seldevia.utils.xpath.XPathProcessor;

public class XPathUtils {

    public String getXPathString(String xPathString, Document document) {
        return new XPathProcessor(document).evaluateString(xPathString);
    }

    public Node getXPathNode(String xPathString, Document document) {
        return new XPathProcessor(document).evaluateNode(xPathString);
    }

    public NodeList getXPathNodeList(String xPathString, Document document) {
        return new XPathProcessor(document).evaluateNodeList(xPathString);
    }

    /**
     * This overload evaluates relative to any node, such as an element found by an earlier query.
     */
    public NodeList getXPathNodeList(String xPathString, Node node) {
        return new XPathProcessor(node).evaluateNodeList(xPathString);

    }
}
