/*
 * Holds one parsed DOM document and answers XPath queries against it. Each init call parses from a
 * file name or a stream and replaces the stored document; on a parse failure the stack trace is
 * printed and the document becomes null, which documentIsNull reports. Single-argument queries
 * target the stored document, while two-argument ones evaluate against any context object, such as
 * a node from an earlier query. Every query compiles its expression again and returns null if
 * compiling or evaluating throws.
 */
package ru.seldevia.utils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlConfig {

	/**
	 * Set by init or setDocument; null before either is called and after a failed parse.
	 */
	private Document document;	
	/**
	 * Built once in the constructor and reused by every query method.
	 */
	private XPath xPath;
	
	public XmlConfig() {
		xPath = XPathFactory.newInstance().newXPath();
	}
	
	public void init(String fileName) {
		readXmlDocument(fileName);
	}

	public void init(InputStream fileInput) {
		readXmlDocument(fileInput);
	}

	// keeps the parser from resolving external entities and DTDs
	private void disableExternalEntities(DocumentBuilderFactory factory) throws ParserConfigurationException {
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// Entity references that remain are kept as reference nodes instead of being replaced by
		// their text.
		factory.setExpandEntityReferences(false);
	}

	/**
	 * On failure xmlConfig stays null and still overwrites document, so a failed re-init drops an
	 * earlier good document.
	 */
	private void readXmlDocument(String fileName) {				
		Document xmlConfig = null;
		DocumentBuilderFactory docbuilderfactory = DocumentBuilderFactory.newInstance();
		try {
			disableExternalEntities(docbuilderfactory);
			DocumentBuilder docbuilder = docbuilderfactory.newDocumentBuilder();
			// DocumentBuilder.parse(String) takes a URI, so fileName is read as one.
			xmlConfig = docbuilder.parse (fileName);
		}
		catch(ParserConfigurationException parserEx){
			parserEx.printStackTrace();
		} catch (SAXException saxEx) {
			saxEx.printStackTrace();
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		}
		document = xmlConfig;
	}

	private void readXmlDocument(InputStream fileInput) {
		Document xmlConfig = null;
		DocumentBuilderFactory docbuilderfactory = DocumentBuilderFactory.newInstance();
		try {
			disableExternalEntities(docbuilderfactory);
			DocumentBuilder docbuilder = docbuilderfactory.newDocumentBuilder();
			// Follows the same steps as the file-name variant, but reads from the caller's stream.
			xmlConfig = docbuilder.parse (fileInput);
		}
		catch(ParserConfigurationException parserEx){
			parserEx.printStackTrace();
		} catch (SAXException saxEx) {
			saxEx.printStackTrace();
		} catch (IOException ioEx) {
			ioEx.printStackTrace();
		}
		document = xmlConfig;
	}
	
	public String getXPathValue(String xPathString) {
		return getXPathValue(xPathString, document);
	}

	public Node getXPathNode(String xPathString) {
		return getXPathNode(xPathString, document);
	}

	public NodeList getXPathList(String xPathString) {
		return getXPathList(xPathString, document);
	}
	
	public String getXPathValue(String xPathString, Object obj) {
		String result = null;
		try {
			XPathExpression xPathExpression = xPath.compile(xPathString);			
			// With STRING, a path that matches nothing gives an empty string rather than null. For
			// example, count(//item) over three item elements gives "3".
			result = xPathExpression.evaluate(obj, XPathConstants.STRING).toString();
		} catch (XPathExpressionException xpathEx) {
			xpathEx.printStackTrace();
		}		
		return result;
	}
	
	public Node getXPathNode(String xPathString, Object obj) {
		Node result = null;
		try {
			XPathExpression xPathExpression = xPath.compile(xPathString);
			// NODE yields the first match in document order, or null when nothing matches.
			result = (Node) xPathExpression.evaluate(obj, XPathConstants.NODE);
		} catch (XPathExpressionException xpathEx) {
			xpathEx.printStackTrace();
		}		
		return result;
	}
	
	public NodeList getXPathList(String xPathString, Object obj) {
		NodeList result = null;
		try {
			XPathExpression xPathExpression = xPath.compile(xPathString);			
			// NODESET yields every match; when nothing matches the list is empty rather than null.
			result = (NodeList) xPathExpression.evaluate(obj, XPathConstants.NODESET);
		} catch (XPathExpressionException xpathEx) {
			xpathEx.printStackTrace();
		}		
		return result;
	}	
	
	public boolean documentIsNull() {
		// True before any init, after a failed parse, or after setDocument(null).
		return (document == null?true:false);
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

}
