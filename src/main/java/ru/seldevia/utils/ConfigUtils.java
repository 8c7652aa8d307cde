package ru.seldevia.utils;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.client.IDfType;
import com.documentum.fc.common.DfException;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 *  Helper class for work with XML objects configuration.
 *
 *  Xml configuration is stored as the content of a dm_document
 *  in the folder /System/Config; the object name is given by the caller.
 *  
 *  The format of config file:
 *  <pre><code>
<?xml version="1.0"?>
 <root>
  <document type="dm_document">
     <folder>/folder</folder>
     <format>msw8</format>
     <enumerateVersions>1</enumerateVersions>
     <path defaultPath="/folder/" ></path>
     <filename>filename.doc</filename>
  </document>
 </root>

 </code></pre>

 For an object the configuration of its type is used; if there is none,
 the configuration of the nearest super type is used.
 *
 *<p><b>Important! </b> <i>Every call queries the repository for the
 *configuration object; nothing is cached.</i>
  *
 */
public class ConfigUtils {

    /**
     * Prints a debug message to standard output.
     */
    protected static void debug(String message, Object[] params, Throwable t) {
        String className = ConfigUtils.class.getName();
        System.out.println("DEBUG! " + className + ": " +
                                   MessageFormat.format(message, params));
    }


    /**
     * Extracts a <document> tag for the desired type.
     * As a parameter used the string representation of a variable type,
     * for example as "dm_document "
     *
     * @param typeName is type name.
     * @return document tag for the type, or null if there is none
     */
    public static final Node getConfigForType(String typeName, Document doc ) throws Exception
    {
        // iterate all documents tag
        NodeList documentTagList =
                doc.getDocumentElement().getElementsByTagName("document");
        for (int i=0;i<documentTagList.getLength();i++) {
            Node documentTag = documentTagList.item(i);
            if (documentTag.hasAttributes()) {

                Node typeAttrNode = documentTag.getAttributes().
                        getNamedItem("type");

                if (typeAttrNode != null) {
                    String nodeValue = "";
                    if ( typeAttrNode.getFirstChild() != null) {
                        // getting tag value
                        nodeValue = typeAttrNode.getFirstChild().getNodeValue();
                    }
                    // ignoring case - by document type
                    if (nodeValue.equalsIgnoreCase( typeName )){
                        return documentTag;
                    }

                }
            }
        }

        return null;
    }
    
     /**
     * Extracts the argument from a node.
     * Only direct child elements whose first child is a text node
     * are taken into account.
     *
     * @param configNode is a configuration node
     * @param name is name parameter.
     * @return argument value.
     */
    public static final String getConfigFromNode(Node configNode,String name) {
        for (Node childNode = configNode.getFirstChild(); childNode != null;
                  childNode = childNode.getNextSibling()) {

                  // getting node
                  if (childNode.getNodeType() == Node.ELEMENT_NODE &&
                          childNode.hasChildNodes()) {

                          // Compare element name
                          if ( childNode.getNodeName().equalsIgnoreCase(name)) {
                              Node optionNode = childNode.getFirstChild();
                              // Проверяем что это текст и возвращаем
                              if (optionNode.getNodeType() == Node.TEXT_NODE) {
                                  return optionNode.getNodeValue();
                              }
                          }
                  }
        }
        return null;
    }

    public static final Hashtable<String,String> selectConfigAttributeFromDocument(Document doc,
            String name ) {
        Hashtable<String,String> result = new Hashtable<String,String>();
        NodeList documentTagList =
                doc.getDocumentElement().getElementsByTagName("document");
        for (int i=0;i<documentTagList.getLength();i++) {
            Node documentTag = documentTagList.item(i);
            if (documentTag.hasAttributes()) {

                Node typeAttrNode = documentTag.getAttributes().
                        getNamedItem("type");

                if (typeAttrNode != null) {
                    String typeName = "";
                    if ( typeAttrNode.getFirstChild() != null) {
                        // getting tag value
                        typeName = typeAttrNode.getFirstChild().getNodeValue();
                    }
                    if (typeName.trim().length() == 0 ) {
                        continue;
                    }
                    String value = getConfigFromNode(documentTag, name);
                    // Hashtable does not accept null values
                    if (value != null) {
                        result.put(typeName, value);
                    }
                }
            }  // end of if document tag
        }  // end of loop document tags
        return result;
    }


    /**
     *
     * @param current is a parsed configuration document or the name of the configuration object
     * @param object is repository document object.
     * @param session is the repository session.
     */
    public static Node getConfigNode(Object current,
            IDfPersistentObject object,
            IDfSession session)
        throws Exception {

        Document doc = null;
        if ( current instanceof Document) {
            doc = (Document) current;
        }
        else if ( current instanceof String) {
            String configName = (String) current;
            doc = getConfig(configName, session);
        }
        else {
            throw new DfException("Invalid parameter 'current'");
        }


        if (object == null ) {
            // get all configuration
            return getConfigForType("dm_document", doc);
        }


        IDfType type = object.getType();
        while(type != null) {
            String typeName = type.getName();
            Node documentTag = getConfigForType(typeName, doc);
            if ( documentTag != null) {
                return documentTag;
            }

            // switch for an hierarchy
            type = type.getSuperType();
        }   //eof object type

        return null;
    }


    /**
     * Returns the configuration object.
     *
     *@param current is a parsed configuration document or the name of the configuration object
     *@param object is repository document object.
     *@param session is the repository session.
     * @return is configuration object.
     */
    public static ObjectConfig getObjectConfig(Object current,
            IDfPersistentObject object,
            IDfSession session) throws Exception {

        Node node = getConfigNode(current, object, session);
        if (node == null) {
            return null;
        }

        return new ObjectConfig(node);
    }

    /**
     * This method is used for getting all configs by given name of configuration
     * @param configFile name of the configuration object
     * @param optionName name of the option
     * @return option values by document type, or null on error
     */
    public static Hashtable<String,String>  selectConfigAttribute(
            String configFile,
            String optionName,
            IDfSession session) {
        try {
            Document doc = getConfig(configFile, session);
            if (doc == null) {
                throw new Exception("Cannot query config");
            }

            return  selectConfigAttributeFromDocument(doc,optionName);
        }
        catch (Throwable tr) {
            debug("Cannot query config for object: {0}, error {1} ",
                    new Object[] { configFile, LoggingUtils.getErrorMessage(tr) },
                    null);
            return null;
        }
    }
    
    /**
     * Returns the xml configuration from a repository object.
     *
     * @param configName is name object in the repository.
     * @return parsed xml document, or null on error.
     */
    public static final Document getConfig(String configName ,IDfSession session) {

        debug("Start getConfig {0}", new String[] { configName}, null);

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            String path = "/System/Config";
            String qualification = MessageFormat.format(
                    "dm_document where FOLDER(''{0}'') and object_name=''{1}''",
                    new Object[] {
                    QueryUtils.makeStringLiteral(path),
                    QueryUtils.makeStringLiteral(configName) }

            );
            debug("Qualification {0}", new String[] {qualification},null);
            IDfSysObject object = (IDfSysObject) session.getObjectByQualification(qualification);

            if (object == null) {
                debug("Unable locate configuration file {0}", new Object[] { configName },null);
                throw new Exception("Unable locate configuration file " + configName);
            }

            int pageCount = object.getPageCount();
            if (pageCount == 0) {
                debug("Configuration object does not have content, {0}", new Object[] { configName}, null);
                throw new Exception("Configuration object does not have content " + configName);
            }

            ByteArrayInputStream content = object.getContent();

            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(content);
            debug("End getConfig {0}", new String[] { configName } , null);

            return doc;
        } catch (Throwable tr) {
            debug("End. Cannot query config: {0}, {1} ",
                    new Object[] { configName, LoggingUtils.getErrorMessage(tr) },
                    null);

            return null;
        }
    }

    public static String getConfigString( String configFile, String optionName ,
            IDfSession session) {

        try {
            debug("Query config: configFile {0}, optionName {1}",
                    new String[] { configFile, optionName},
                    null);

            Document doc = getConfig(configFile, session);
            if (doc == null) {
                throw new Exception("Cannot query config");
            }

            Node configNode = doc.getDocumentElement();
            for (
                    Node childNode = configNode.getFirstChild();
                    childNode != null;
                    childNode = childNode.getNextSibling()
            ) {
                String nodeName = childNode.getNodeName();
                // Compare element name
                if (optionName.equalsIgnoreCase(nodeName) &&
                    childNode.getNodeType() == Node.ELEMENT_NODE &&
                    childNode.hasChildNodes() ) {

                    Node dataNode = childNode.getFirstChild();

                    if (dataNode.getNodeType() == Node.TEXT_NODE) {
                        String value = dataNode.getNodeValue();
                        debug("Configuration value: {0}",
                                new String[] {value },
                                null);
                        return value;
                    }
                }
            }

            debug("Configuration value not found",
                    null,null);

        } catch (Throwable tr) {
            debug("Query config: configFile {0}, optionName {1}, error {2}",
                    new String[] { configFile,
                                    optionName ,
                                    LoggingUtils.getErrorMessage(tr) },
                    null);
        }
        return null;
    }

    public static String getConfigString( String configFile, String optionName, String defaultValue ,
            IDfSession session) {
        String s = getConfigString(configFile, optionName,  session);

        if (s == null || s.length() == 0) {
            return defaultValue;
        }

        return s;
    }

    public static String getConfigString( String configFile, String optionName ,
            IDfPersistentObject object,
            IDfSession session) {
        try {
            Node configNode = getConfigNode(configFile, object, session);
            if (configNode == null) {
                return null;
            }

            return getConfigFromNode(configNode, optionName);

        } catch (Throwable tr) {
            debug("Query config: configFile {0}, optionName {1}, error {2}",
                    new String[] { configFile,
                                    optionName ,
                                    LoggingUtils.getErrorMessage(tr) },
                    null);
        }
        return null;
    }

    public static String getConfigString( String configFile, String optionName, IDfPersistentObject object, String defaultValue ,
            IDfSession session) {
        String s = getConfigString(configFile, optionName,object, session);

        if (s == null || s.length() == 0) {
            return defaultValue;
        }

        return s;
    }

    public static class ObjectConfig {
        private Node node;

        ObjectConfig(Node aNode) {
            this.node = aNode;
        }

        public String getString(String name) {
            return getConfigFromNode(node, name);
        }

        public String getString(String name, String defaultValue) {
            String s = getString(name);
            if (s == null || s.length() == 0) {
                return defaultValue;
            }

            return s;
        }
    }
}
