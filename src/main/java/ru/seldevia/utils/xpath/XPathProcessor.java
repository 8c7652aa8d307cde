package ru.seldevia.utils.xpath;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seldevia.utils.XmlConfig;

/**
 * Evaluates XPath expressions relative to one node through XmlConfig.
 */
public class XPathProcessor {
	private final Node node;
	private final XmlConfig config = new XmlConfig();

	public XPathProcessor(Node node) {
		this.node = node;
	}

	public String evaluateString(String expression) {
		return config.getXPathValue(expression, node);
	}

	public Node evaluateNode(String expression) {
		return config.getXPathNode(expression, node);
	}

	public NodeList evaluateNodeList(String expression) {
		return config.getXPathList(expression, node);
	}
}
