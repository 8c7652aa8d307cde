package ru.seldevia.dxpath;

import com.documentum.fc.client.IDfPersistentObject;
import com.documentum.fc.client.IDfSession;
import com.documentum.fc.client.IDfSysObject;
import com.documentum.fc.common.DfException;
import com.documentum.fc.common.DfId;
import com.documentum.fc.common.DfLogger;
import com.documentum.fc.common.IDfId;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.jxpath.BasicNodeSet;
import org.apache.commons.jxpath.ClassFunctions;
import org.apache.commons.jxpath.ExpressionContext;
import org.apache.commons.jxpath.Function;
import org.apache.commons.jxpath.Functions;
import org.apache.commons.jxpath.JXPathContext;
import org.apache.commons.jxpath.Pointer;
import org.apache.commons.jxpath.Variables;

import ru.seldevia.services.DsHelper;
import ru.seldevia.utils.QueryUtils;

public class SearchObjectsHelper extends DsHelper {
    /**
     * Данный класс описывает одну обрабатываемую ноду в jxpath-дереве, <br/>
     * то есть один обрабатывающийся объект. <br/>
     * Наприер, когда происходит запрос  /dm_sysobject/dm_document/attr_name <br/>
     * то документ разобъется на дерево такого вида <br/>
     * <p/>
     * корневой_путь_хранения <br/>
     * -- dm_sysobject <br/>
     * ---- dm_document <br/>
     * ------ obj_name<br/>
     * <p/>
     * то для каждого узла будет создана Node.
     */
    public static class Node implements Map {
        /**
         * Список возможных типов объектов.
         * <p/>
         * /dm_sysobject/dm_document/attr_name
         * <p/>
         * dm_sysobject и dm_document как раз должны находится в этом списке.
         */
        public static String[] types = new String[]{
                "dm_folder", "dm_sysobject",
                "dm_document"};

        /**
         * Обрабатываемый объект. Для корневого элемента это текущий объект.
         * <p/>
         * Для остальных элементов - какой-нибудб потомок, например в случае
         * <p/>
         * /dm_sysobject/dm_document/attr_name
         * <p/>
         * в нижнем элементе это будет текущий документ.
         */
        private IDfPersistentObject obj;

        private IDfId objectId;

        /**
         * A fresh set is returned on each call. types is a shared static array, so changing it
         * affects every node.
         */
        public Set<String> getTypes() {
            Set<String> result = new HashSet<String>();
            for (String type : types) {
                result.add(type);
            }
            return result;
        }

        /**
         * Данные об обрабатываемом документе.
         */
        private Document owner;

        /**
         * Коллекция проиндексированных по типам дочерних объектов, которые мы запрашивали.
         * <p/>
         * Например, в вышеназванном запросе создается нода dm_sysobject и у нее в поле children
         * <p/>
         * сохраняются дочерние объекты по типу dm_document.
         */
        private Map<String, List<Node>> children = null;

        /**
         * Есть ли у нас descend.
         */
        private boolean descend = false;

        /**
         * Есть ли у нас description.
         */
        private boolean description = false;

        /**
         * Включен ли режим exec.
         */
        private boolean exec = false;

        /**
         * Конструктор ноды.
         *
         * @param obj ссылка на текущий обрабатываемый объект
         * @throws DfException ошибка DFC
         */
        public Node(IDfSysObject obj) throws DfException {
            this.obj = obj;
            // The root keeps the given object, so it is never reloaded from the session.
            objectId = obj.getObjectId();
        }

        /**
         * Конструктор ноды; объект загружается при первом обращении.
         *
         * @param objectId идентификатор объекта
         */
        public Node(IDfId objectId) {
            this.objectId = objectId;
            this.obj = null;
        }

        public IDfId getObjectId() {
            return objectId;
        }

        private IDfPersistentObject getObject() throws DfException {
            if (obj != null) return obj;

            // The object is loaded at most once per node, and only when owner is already set.
            obj = owner.session.getObject(objectId);
            return obj;
        }

        public String getObject_name_() throws DfException {
            IDfPersistentObject obj = getObject();

            // Objects that are not sysobjects have no name here and yield "".
            if (obj instanceof IDfSysObject)
                return ((IDfSysObject) obj).getObjectName();

            return "";
        }

        /**
         * Получить потомков данного объекта указанного типа.
         *
         * @param typeName имя типа объекта
         * @return список объектов
         * @throws DfException ошибка DFC
         */
        public List<Node> getChildren(String typeName) throws DfException {
            if (children == null) children = new HashMap<String, List<Node>>();
            // Results are cached per type name for the life of this node, so later repository
            // changes are not seen through it.
            if (children.containsKey(typeName))
                return children.get(typeName);

            debug("List {0}, typeName {1}, descend {2}", this.objectId, typeName, descend);

            IDfSession session = owner.getSession();

            // The doubled quotes are MessageFormat's escape for one literal quote. For type
            // dm_document, id X and descend on, the query reads: select r_object_id from
            // dm_document where FOLDER(ID('X'),DESCEND).
            String query = "select r_object_id from {0} where FOLDER(ID(''{1}'')" + (descend ? ",DESCEND" : "") + ")";
            query = MessageFormat.format(query, typeName, this.objectId);

            List<Node> result = new ArrayList<Node>();

            Vector<String> ids = QueryUtils.performStringQuery(query, session);
            for (String id : ids) {
                // Children get only an id and are loaded on first attribute access. They never
                // inherit descend, description or exec from this node.
                Node node = new Node(new DfId(id));
                // The owner must be set before any attribute access, since getObject reads the
                // session through it.
                node.owner = this.owner;
                result.add(node);
            }

            children.put(typeName, result);

            debug("Readed {0}", result.size());

            return result;
        }

        protected void debug(String message, Object... params) {
            owner.debug(message, params);
        }

        // Реализация интерфейса Map.

        public void clear() {
        }

        /**
         * Each call loads the object and rebuilds the full key set.
         */
        public boolean containsKey(Object key) {
            return keySet().contains(key);
        }

        public boolean containsValue(Object obj) {
            return false;
        }

        public Set entrySet() {
            return null;
        }

        /**
         * Возвращает значение атрибута данного объекта, либо дочерние объекты.
         * <p/>
         * Если на входе имя типа ("dm_document", "dm_folder", "dm_sysobject"),
         * <p/>
         * то возвращаются дочерние объекты этого типа.
         * <p/>
         * Иначе ключ считается именем атрибута текущего объекта.
         * <p/>
         * Также могут быть переданы служебные ключи
         * <p/>
         * mode_null, mode_descend, mode_description, mode_exec
         * <p/>
         * Например:
         * <p/>
         * /./dm_sysobject/dm_document/mode_null/attr_name
         * <p/>
         * /./dm_sysobject/dm_document/mode_description/attr_name
         *
         * @param obj имя объекта (строка).
         * @return <ul>
         * <li>"" - если атрибута нет</li>
         * <li>список нод (Node) - дочерние объекты</li>
         * <li>значение атрибута типа строка</li>
         * <li>ObjectAttributeDescriptor - в режиме description</li>
         * <li>Node, NullNode - в случае descend / description / exec / null</li>
         * </ul>
         */
        public Object get(Object obj) {
            try {
                debug("Get {0} of {1}", String.valueOf(obj), objectId);
                if ("mode_descend".equals(obj)) {
                    // A mode node shares the loaded object and the owner but starts with every
                    // flag cleared, so modes do not combine: mode_description after mode_descend
                    // drops descend. Its children cache also starts empty, so lists queried with
                    // and without DESCEND never mix.
                    Node node = new Node(this.objectId);
                    node.obj = this.obj;
                    node.owner = this.owner;
                    node.descend = true;
                    return node;
                }
                if ("mode_description".equals(obj)) {
                    Node node = new Node(this.objectId);
                    node.obj = this.obj;
                    node.owner = this.owner;
                    node.description = true;
                    return node;
                }
                if ("mode_exec".equals(obj)) {
                    Node node = new Node(this.objectId);
                    node.obj = this.obj;
                    node.owner = this.owner;
                    node.exec = true;
                    debug("Created execute node");
                    return node;
                }
                if ("mode_null".equals(obj)) {
                    return new NullNode();
                }
                // Type names are checked before attributes, so an attribute whose name equals one
                // of the types cannot be read through get.
                if (getTypes().contains(obj))
                    return getChildren((String) obj);

                IDfPersistentObject object = getObject();
                String keyName = String.valueOf(obj);

                // A missing attribute yields "" in description mode as well, not a descriptor.
                if (!object.hasAttr(keyName)) {
                    return "";
                }

                if (description) {
                    ObjectAttributeDescriptor result = new ObjectAttributeDescriptor();
                    result.setAttrName(keyName);
                    result.setAttrValue(object.getString(keyName));
                    result.setObjectId(object.getObjectId());

                    return result;
                } else return object.getString(keyName);
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }

        public boolean isEmpty() {
            return false;
        }

        /**
         * Возвращает атрибуты текущего объекта, имена типов (dm_sysobject, dm_document, dm_folder), и
         * <p/>
         * вдобавок еще mode_descend, mode_description, mode_exec, mode_null и result.
         *
         * @return словарь возможных ключей.
         */
        public Set keySet() {
            try {
                Set<String> result = new HashSet<String>();
                IDfPersistentObject obj = getObject();

                // Получаем аттрибуты объекта.
                for (int i = 0; i < obj.getAttrCount(); i++) {
                    String attrName = obj.getAttr(i).getName();
                    result.add(attrName);
                }

                // Получаем тэги для итерации по дочерним объектам.
                result.addAll(getTypes());

                // Получаем словарь тэгов.
                result.add("mode_descend");
                result.add("mode_description");
                result.add("mode_exec");
                result.add("mode_null");
                // result is offered as a key, but get treats it as an ordinary attribute name.
                result.add("result");

                return result;
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }

        public Object put(Object key, Object value) {
            return null;
        }

        public void putAll(Map map) {
        }

        public Object remove(Object obj) {
            return null;
        }

        public int size() {
            return 0;
        }

        public Collection values() {
            return null;
        }
    }

    /**
     * Данные об обрабатываемом документе: сессия и хелпер.
     */
    public static class Document {
        private IDfSession session;

        private DsHelper helper;

        public DsHelper getHelper() {
            return helper;
        }

        public void setHelper(DsHelper helper) {
            this.helper = helper;
        }

        public IDfSession getSession() {
            return session;
        }

        public void setSession(IDfSession session) {
            this.session = session;
        }

        protected void debug(String message, Object... params) {
            DfLogger.debug(this, message, params, null);
        }
    }

    /**
     * Дескриптор атрибута объекта.
     * <p/>
     * Возвращается в режиме mode_description, например
     * <p/>
     * /dm_document[..]/mode_description/attrName
     */
    public static class ObjectAttributeDescriptor {
        private IDfId objectId;

        private String attrName;

        private String attrValue;

        public IDfId getObjectId() {
            return objectId;
        }

        public String getAttrName() {
            return attrName;
        }

        public String getAttrValue() {
            return attrValue;
        }

        private void setObjectId(IDfId objectId) {
            this.objectId = objectId;
        }

        private void setAttrName(String attrName) {
            this.attrName = attrName;
        }

        private void setAttrValue(String attrValue) {
            this.attrValue = attrValue;
        }
    }

    /**
     * Пустой узел, возвращаемый для ключа mode_null.
     */
    public static class NullNode {
    }

    /**
     * Конструктор класса.
     */
    public SearchObjectsHelper(DsHelper helper) {
        super(helper);
    }

    public SearchObjectsHelper(IDfSession session) {
        super(session);
    }

    /**
     * Функция поиска объектов Documentum с помощью библиотеки JXPath.
     * <p/>
     * Примеры шаблона (@name = 'contract_building').
     *
     * @param obj     корневой объект поиска.
     * @param path    путь объекта с выборкой.
     * @return найденное значение.
     * @throws DfException        ошибка DFC
     */
    public Object search(IDfSysObject obj, String path) throws DfException {
        return search(obj, path, null, null);
    }

    /**
     * Переменные JXPath: сначала ищутся в contextMap, затем среди атрибутов contextObj,
     * <p/>
     * затем в исходных переменных.
     */
    public static class ObjectVariables implements Variables {
        private Variables variables;

        private Map contextMap;

        private IDfPersistentObject contextObj;

        public ObjectVariables(Variables variables, Map contextMap, IDfPersistentObject contextObj) {
            this.variables = variables;
            this.contextMap = contextMap;
            this.contextObj = contextObj;
        }

        /**
         * Declaring goes only to the wrapped variables, so a name also present in contextMap or as
         * an attribute of contextObj still shadows the declared value.
         */
        public void declareVariable(String name, Object obj) {
            variables.declareVariable(name, obj);
        }

        public Object getVariable(String name) {
            if (contextMap != null && contextMap.containsKey(name))
                return (String) contextMap.get(name);
            if (contextObj != null)
                try {
                    // Attribute values always come back as strings.
                    if (contextObj.hasAttr(name)) return contextObj.getString(name);
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            return variables.getVariable(name);
        }

        public boolean isDeclaredVariable(String name) {
            if (contextMap != null && contextMap.containsKey(name)) return true;
            if (contextObj != null)
                try {
                    if (contextObj.hasAttr(name)) return true;
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            return variables.isDeclaredVariable(name);
        }

        public void undeclareVariable(String name) {
            variables.undeclareVariable(name);
        }
    }

    /**
     * Функции JXPath в пространстве имен "search"; requestTBOChildNode обрабатывается отдельно.
     */
    public class SearchObjectHelperFunctions implements Functions {
        private static final String namespace = "search";

        private ClassFunctions classFunctions = new ClassFunctions(SearchObjectsHelper.class, namespace);

        public Set getUsedNamespaces() {
            return Collections.singleton(namespace);
        }

        public Function getFunction(final String namespace, String name, Object[] parameters) {
            debug("Query function {0}, namespace {1}", new Object[]{name, namespace});

            // The parameter namespace shadows the field, hence the qualified name.
            // requestTBOChildNode is matched with or without the search prefix. It takes any
            // number of extra arguments after the node and the method name. Other names resolve
            // against the static methods of this class, such as query and getString.
            if ((namespace == null || SearchObjectHelperFunctions.namespace.equals(namespace)) && "requestTBOChildNode".equals(name)) {
                Function function = new Function() {

                    public Object invoke(ExpressionContext expressionContext, Object[] parameters) {
                        if (parameters.length < 2)
                            throw new RuntimeException("Method requestTBOChildNode requires two or more arguments.");

                        // For requestTBOChildNode(., 'm', 'a', 'b') the node is ".", the method is
                        // "m" and args is {"a", "b"}.
                        Object node = parameters[0];
                        String method = String.valueOf(parameters[1]);

                        List<Object> args = new ArrayList<Object>();

                        for (int i = 2; i < parameters.length; i++) {
                            args.add(parameters[i]);
                        }

                        return SearchObjectsHelper.requestTBOChildNode(node, method, args.toArray());
                    }
                };
                return function;
            }

            return classFunctions.getFunction(namespace, name, parameters);
        }

    }

    /**
     * Поиск по пути JXPath с дополнительными переменными из contextMap и атрибутов contextObj.
     */
    public Object search(IDfSysObject obj, String path, Map contextMap, IDfPersistentObject contextObj) throws DfException {
        debug("Start search, id {0}, path {1}", new Object[]{obj.getObjectId(), path});
        if (contextMap != null) debug("Variables map {0}", new Object[]{Arrays.toString(contextMap.keySet().toArray())});

        Object retval = null;

        // Создаем корневой элемент и jxpath-то дерево, устанавливаем корень как корневой путь.
        Document document = new Document();
        document.setSession(session);

        Node node = new Node(obj);
        // The owner must be set before JXPath reads the root, since child nodes and lazy loads
        // take the session from it.
        node.owner = document;

        JXPathContext context = JXPathContext.newContext(node);
        context.setFunctions(new SearchObjectHelperFunctions());

        // This wraps JXPath's own variables, so contextMap entries and contextObj attributes are
        // looked up first.
        ObjectVariables variables = new ObjectVariables(context.getVariables(), contextMap, contextObj);
        context.setVariables(variables);

        Pointer ptr = context.getPointer(path);
        retval = ptr.getValue();

        // Возвращаем результат.
        return retval;
    }

    /**
     * Возвращает текущий обрабатываемый список нод.
     *
     * @param obj набор нод (BasicNodeSet) или список
     * @return список нод
     */
    private static List getCurrentObjList(Object obj) {
        // Anything other than a BasicNodeSet or a List throws ClassCastException.
        if (obj instanceof BasicNodeSet) {
            BasicNodeSet basicNodeSet = (BasicNodeSet) obj;
            return basicNodeSet.getNodes();
        } else return (List) obj;
    }

    /**
     * Вызывает метод methodName у объекта текущей ноды и переключает ноду на объект
     * <p/>
     * с идентификатором, который вернул метод.
     */
    public static boolean requestTBOChildNode(Object obj, String methodName, Object[] args) {
        try {
            // This instance has no session and serves only for logging.
            SearchObjectsHelper searchObj = new SearchObjectsHelper((IDfSession) null);
            searchObj.debug("requestTBOChildNode start", new Object[0]);

            List current = getCurrentObjList(obj);
            // Only the first node of the current set is used, and an empty set fails here.
            Object currentObject = current.get(0);

            searchObj.debug("Current objects: {0}, {1}, {2}", new Object[]{obj.getClass().getName(),
                    current.size(), currentObject.getClass().getName()});

            Node node = (Node) currentObject;

            Document owner = node.owner;
            IDfSession session = owner.session;

            owner.debug("requestTBOChildNode {0}, args count {1}", methodName, args.length);
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];

                if (arg == null) searchObj.debug("Arg {0}, null", new Object[]{i});
                else searchObj.debug("Arg {0}, {1}, {2}", new Object[]{i, arg.getClass().getName(), String.valueOf(arg)});
            }

            searchObj.debug("Current obj {0}, class {1}", new Object[]{node.getObject().getObjectId(), node.getObject().getClass().getName()});

            Class[] classes = new Class[args.length];
            for (int i = 0; i < args.length; i++) {
                // A null argument throws NullPointerException here, and it reaches the caller
                // wrapped in RuntimeException.
                classes[i] = args[i].getClass();
            }

            // Parameter types are the exact runtime classes of the arguments. A String argument
            // matches only a method declared with a String parameter, not one taking Object.
            Method method = node.getObject().getClass().getMethod(methodName, classes);
            if (method == null) throw new Exception("Method not found: " + methodName);

            Object result = method.invoke(node.getObject(), args);
            String id = String.valueOf(result);

            // The method's result is turned into a string and read as an object id. The node is
            // then switched in place, so every cached children list holding this node now refers
            // to the new object.
            IDfPersistentObject pf = session.getObject(new DfId(id));
            node.obj = pf;
            // objectId must follow obj, because getChildren builds its folder query from objectId,
            // not from obj.
            node.objectId = pf.getObjectId();
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }

        // Returning true lets the call sit inside a predicate and keep the current node.
        return true;
    }

    /**
     * Находит объект по DQL-квалификации или, если его нет, создает объект типа type
     * <p/>
     * с атрибутами вида "name=value;name=value", и переключает на него текущую ноду.
     */
    public static boolean query(Object obj, String query, String type, String attributes) throws Exception {
        // Unlike requestTBOChildNode, only a List is accepted here, not a BasicNodeSet.
        List current = (List) obj;

        Object currentObject = current.get(0);

        DfLogger.debug(new SearchObjectsHelper((IDfSession) null), "Current objects: {0}, {1}, {2}", new Object[]{obj.getClass().getName(),
                current.size(), currentObject.getClass().getName()}, null);

        Node node = (Node) currentObject;
        Document owner = node.owner;
        IDfSession session = owner.session;

        owner.debug("Query {0}, type {1}, attributes {2}", query, type, attributes);

        IDfPersistentObject pf = session.getObjectByQualification(query);
        if (pf == null) {
            owner.debug("Object not found");

            pf = session.newObject(type);

            // Items without "=" are skipped, and only the first "=" splits an item, so "a=b=c;d"
            // sets a to "b=c" and ignores d. attributes is read only when nothing matches the
            // qualification.
            String[] attributeMappings = attributes.split(";");
            for (String item : attributeMappings) {
                int i = item.indexOf("=");
                if (i >= 0) {
                    String name = item.substring(0, i);
                    String value = item.substring(i + 1);
                    pf.setString(name, value);

                    owner.debug("Set {0} = {1}", name, value);
                }
            }

            // The new object is saved before the node is switched to it.
            pf.save();
            owner.debug("Created new object {0}", pf.getObjectId());
        }

        node.obj = pf;
        node.objectId = pf.getObjectId();

        return true;
    }

    /**
     * Возвращает строковое значение атрибута объекта с указанным идентификатором,
     * <p/>
     * либо "", если идентификатор некорректен.
     */
    public static String getString(Object obj, String objectId, String attributeName) throws Exception {
        // An invalid id returns "" before the node set is touched, so obj may then be anything.
        if (!DfId.isObjectId(objectId)) return "";

        List current = (List) obj;

        Object currentObject = current.get(0);

        DfLogger.debug(new SearchObjectsHelper((IDfSession) null), "Current objects: {0}, {1}, {2}", new Object[]{obj.getClass().getName(),
                current.size(), currentObject.getClass().getName()}, null);

        Node node = (Node) currentObject;
        Document owner = node.owner;
        IDfSession session = owner.session;

        owner.debug("getString {0}, objectId {1}, attributeName {2}", objectId, attributeName);

        // The read goes through the current node's session only, and the current node itself is
        // not changed.
        IDfPersistentObject pf = session.getObject(new DfId(objectId));
        return pf.getString(attributeName);
    }

}
