/*
 * Finds and caches objects bound in JNDI for application code: remote and local EJB homes, JDBC
 * data sources, JMS topics, queues and their connection factories, or any bound object. One shared
 * instance holds a local InitialContext and a synchronized cache whose keys combine the caller's
 * component name with the service name. Each typed getter checks the cache first. On a miss it
 * looks the name up under java:comp/env/, checks the bound type, wraps the result in a frozen
 * CachedService and stores it. When the binding is a String, EJB homes and data sources are
 * gathered from several providers or names, and CachedService hands them out in turn.
 */
package cl.solnoria.core.business;

import cl.solnoria.core.util.logging.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

/**
 * Callers reach it only through getInstance because the constructor is private, so all threads
 * share one cache and one local context.
 */
public class ServiceLocator {
    /**
     * Row indexes into providersTable; setDefaultJNDIProvider accepts only these values.
     */
    public static final int WAS_JNDI_PROVIDER = 0;
    public static final int SUN_JNDI_PROVIDER = 1;

    public static Level loggingLevel = Level.FINEST;
    private static Logger logger = LogManager.getLogger();

    /**
     * Prepended when localNS is true, so "jdbc/Main" is looked up as "java:comp/env/jdbc/Main";
     * the global prefix leaves names unchanged.
     */
    private static final String LOCAL_NS_PREFIX = "java:comp/env/";
    private static final String GLOBAL_NS_PREFIX = "";

    /**
     * Each row pairs an initial context factory class with a default provider URL, read through
     * the two column indexes below; only the getInitialContext overloads read it.
     */
    private static final String[][] providersTable = {
            { "com.ibm.websphere.naming.WsnInitialContextFactory", "iiop://localhost:2809" },
            { "com.sun.jndi.cosnaming.CNCtxFactory", "iiop://localhost:3700" }
    };
    private static final int INITIAL_CONTEXT_FACTORY = 0;
    private static final int DEFAULT_PROVIDER_URL = 1;

    private static final String CACHE_HIT_MESSAGE = "cache hit.";

    private static ServiceLocator instance;

    private InitialContext localInitialContext;
    /**
     * Maps keys built by getKeyName to CachedService entries; nothing removes entries, so a cached
     * lookup lasts as long as the instance.
     */
    private Map cache;
    /**
     * Selects the providersTable row for getInitialContext(); the cached getters don't read it.
     */
    private int defaultJNDIProvider;

    /**
     * Creates the instance on the first call; if the constructor throws, instance stays null and
     * the next call tries again. Synchronizing the method keeps two threads from building two
     * instances.
     */
    public static synchronized ServiceLocator getInstance() throws ServiceLocatorException {
        logger.finest(">>");

        if (instance == null)
            instance = new ServiceLocator();

        logger.finest("<<");

        return instance;
    }

    private ServiceLocator() throws ServiceLocatorException {
        logger.finest(">>");

        // The cache map is synchronized because the singleton is shared across threads; the
        // CachedService objects it holds synchronize only their getSource.
        cache = Collections.synchronizedMap(new HashMap());
        defaultJNDIProvider = WAS_JNDI_PROVIDER;
        try {
            // Built with no environment, so its settings come from the container or system
            // properties; every lookup and list in the local namespace goes through this context.
            localInitialContext = new InitialContext();
        } catch (NamingException e) {
            logger.severe(">< " + e.getMessage());

            throw new ServiceLocatorException("Cannot initialize ServiceLocator service.", e);
        }

        logger.finest("<<");
    }

    public EJBHome getEJBHome(String serviceName, Class homeClass) throws ServiceLocatorException {
        logger.finest(">> serviceName=[" + serviceName + "]");

        CachedService cachedService = getFromCache(serviceName);
        if (cachedService != null) {
            logger.finer(CACHE_HIT_MESSAGE);
            logger.finest("<<");
            return (EJBHome) cachedService.getSource();
        }

        // Resolved under java:comp/env/, so callers pass a reference name such as "ejb/Order"
        // rather than a global name.
        Object object = lookup(serviceName);
        // A String here is configuration, not a home: getCachedEJBHomes parses it and looks the
        // real name up on each listed provider.
        if (object instanceof String) {
            cachedService = getCachedEJBHomes(serviceName, (String) object, homeClass);
        } else {
            if (object instanceof EJBHome) {
                // PortableRemoteObject.narrow turns the RMI-IIOP stub into homeClass, which a
                // plain cast may not do.
                object = PortableRemoteObject.narrow(object, homeClass);
                cachedService = new CachedService(serviceName);
                cachedService.addSource(object);
            } else {
                String message = "'" + serviceName + "' not implements javax.ejb.EJBHome.";
                logger.severe(">< " + message);

                throw new ServiceLocatorException(message);
            }
        }

        // Freezing before caching makes addSource throw IllegalStateException on this entry from
        // now on, so the source list stays fixed once other threads can see it.
        cachedService.freeze();

        putInCache(serviceName, cachedService);

        logger.finest("<<");

        // Reading through getSource advances the round-robin counter, so with two homes this call
        // returns the first and the next cache hit returns the second.
        return (EJBHome) cachedService.getSource();
    }

    /**
     * Accepts indexes from 0 up to providersTable.length - 1, so 0 or 1 with the current table;
     * any other value throws and leaves the default unchanged.
     */
    public void setDefaultJNDIProvider(int provider) throws NamingException {
        if ((provider < WAS_JNDI_PROVIDER) || (provider >= providersTable.length))
            throw new NamingException("Unknown JNDI provider.");

        defaultJNDIProvider = provider;
    }

    public int getDefaultJNDIProvider() {
        return defaultJNDIProvider;
    }

    /**
     * Builds a new context from the default row on each call; nothing here is cached.
     */
    public InitialContext getInitialContext() throws ServiceLocatorException {
        return getInitialContext(providersTable[defaultJNDIProvider][INITIAL_CONTEXT_FACTORY],
                providersTable[defaultJNDIProvider][DEFAULT_PROVIDER_URL]);
    }

    /**
     * Keeps the default provider's factory class but uses the given URL.
     */
    public InitialContext getInitialContext(String providerURL) throws ServiceLocatorException {
        return getInitialContext(providersTable[defaultJNDIProvider][INITIAL_CONTEXT_FACTORY], providerURL);
    }

    public InitialContext getInitialContext(String initialContextFactory, String providerURL)
            throws ServiceLocatorException {
        logger.finest(">> initialContextFactory=[" + initialContextFactory + "]");
        logger.finest("providerURL=[" + providerURL + "]");

        // Values in this environment take precedence over factory or URL settings from system
        // properties.
        Hashtable hashTable = new Hashtable();
        hashTable.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
        hashTable.put(Context.PROVIDER_URL, providerURL);

        InitialContext context = null;
        try {
            context = new InitialContext(hashTable);
        } catch (NamingException e) {
            logger.severe(">< " + e.getMessage());

            throw new ServiceLocatorException("Cannot get initial context.", e);
        }

        logger.finest("<<");
        return context;
    }

    /**
     * Looks jndiName up exactly as given on the caller's context, with no java:comp/env/ prefix
     * and no caching, then checks and narrows it as the cached getEJBHome does.
     */
    public EJBHome getEJBHome(InitialContext initialContext, String jndiName, Class homeClass)
            throws ServiceLocatorException {
        logger.finest(">> jndiName=[" + jndiName + "]");

        Object object = null;
        try {
            object = initialContext.lookup(jndiName);
        } catch (NamingException e) {
            logger.severe(">< " + e.getMessage());

            throw new ServiceLocatorException("Cannot get EJB Home.", e);
        }

        if (!(object instanceof EJBHome)) {
            String message = "'" + jndiName + "' not implements javax.ejb.EJBHome.";
            logger.severe(">< " + message);

            throw new ServiceLocatorException(message);
        }

        logger.finest("<<");
        return (EJBHome) PortableRemoteObject.narrow(object, homeClass);
    }

    /**
     * No narrow is applied here, and a String binding is not read as configuration; it fails the
     * type check and throws.
     */
    public EJBLocalHome getEJBLocalHome(String serviceName) throws ServiceLocatorException {
        logger.finest(">> serviceName=[" + serviceName + "]");

        CachedService cachedService = getFromCache(serviceName);
        if (cachedService != null) {
            logger.finer(CACHE_HIT_MESSAGE);
            logger.finest("<<");
            return (EJBLocalHome) cachedService.getSource();
        }

        Object object = lookup(serviceName);
        if (object instanceof EJBLocalHome) {
            cachedService = new CachedService(serviceName);
            cachedService.addSource(object);
        } else {
            String message = "'" + serviceName + "' not implements javax.ejb.EJBLocalHome.";
            logger.severe(">< " + message);

            throw new ServiceLocatorException(message);
        }

        cachedService.freeze();

        putInCache(serviceName, cachedService);

        logger.finest("<<");

        return (EJBLocalHome) cachedService.getSource();
    }

    /**
     * A String binding lists semicolon-separated names of other bindings, each of which must be a
     * DataSource; the resulting entry then hands them out in turn.
     */
    public DataSource getDataSource(String serviceName) throws ServiceLocatorException {
        logger.finest(">> serviceName=[" + serviceName + "]");

        CachedService cachedService = getFromCache(serviceName);
        if (cachedService != null) {
            logger.finer(CACHE_HIT_MESSAGE);
            logger.finest("<<");
            return (DataSource) cachedService.getSource();
        }

        Object object = lookup(serviceName);
        if (object instanceof String) {
            cachedService = getCachedDataSources(serviceName, (String) object);
        } else {
            if (object instanceof DataSource) {
                cachedService = new CachedService(serviceName);
                cachedService.addSource(object);
            } else {
                // Logs only when the lookup returned an unresolved javax.naming.Reference, which
                // helps tell a missing object factory apart from a wrong binding.
                logPossibleJNDIReference(object);

                String message = "'" + serviceName + "' " + "not implements javax.sql.DataSource.";
                logger.severe(">< " + message);

                throw new ServiceLocatorException(message);
            }
        }

        cachedService.freeze();

        putInCache(serviceName, cachedService);

        logger.finest("<<");

        return (DataSource) cachedService.getSource();
    }

    /**
     * No type check: whatever is bound, including a String configuration, is cached and returned
     * as a single source.
     */
    public Object getObject(String serviceName) throws ServiceLocatorException {
        logger.finest(">> serviceName=[" + serviceName + "]");

        CachedService cachedService = getFromCache(serviceName);
        if (cachedService != null) {
            logger.finer(CACHE_HIT_MESSAGE);
            logger.finest("<<");
            return cachedService.getSource();
        }

        Object object = lookup(serviceName);

        cachedService = new CachedService(serviceName);
        cachedService.addSource(object);
        cachedService.freeze();

        putInCache(serviceName, cachedService);

        logger.finest("<<");

        return cachedService.getSource();
    }

    /**
     * Lists the children of contextName under java:comp/env/; results are not cached, so each call
     * queries the naming service.
     */
    public NameClassPair[] listContext(String contextName) throws ServiceLocatorException {
        logger.finest(">> contextName=[" + contextName + "]");

        NameClassPair[] names = list(contextName);

        logger.finest("<<");

        return names;
    }

    /**
     * An entry created here holds exactly one source, so every cache hit returns the same factory.
     */
    public TopicConnectionFactory getTopicConnectionFactory(String serviceName) throws ServiceLocatorException {
        logger.finest(">> serviceName=[" + serviceName + "]");

        CachedService cachedService = getFromCache(serviceName);
        if (cachedService != null) {
            logger.finer(CACHE_HIT_MESSAGE);
            logger.finest("<<");
            return (TopicConnectionFactory) cachedService.getSource();
        }

        Object object = lookup(serviceName);
        if (object instanceof TopicConnectionFactory) {
            cachedService = new CachedService(serviceName);
            cachedService.addSource(object);
        } else {
            logPossibleJNDIReference(object);

            String message = "'" + serviceName + "' not implements javax.jms.TopicConnectionFactory.";
            logger.severe(">< " + message);

            throw new ServiceLocatorException(message);
        }

        cachedService.freeze();

        putInCache(serviceName, cachedService);

        logger.finest("<<");

        return (TopicConnectionFactory) cachedService.getSource();
    }

    /**
     * Follows the same cache, lookup, type check, freeze and store order as the other
     * single-source getters.
     */
    public Topic getTopic(String serviceName) throws ServiceLocatorException {
        logger.finest(">> serviceName=[" + serviceName + "]");

        CachedService cachedService = getFromCache(serviceName);
        if (cachedService != null) {
            logger.finer(CACHE_HIT_MESSAGE);
            logger.finest("<<");
            return (Topic) cachedService.getSource();
        }

        Object object = lookup(serviceName);
        if (object instanceof Topic) {
            cachedService = new CachedService(serviceName);
            cachedService.addSource(object);
        } else {
            logPossibleJNDIReference(object);

            String message = "'" + serviceName + "' not implements javax.jms.Topic.";
            logger.severe(">< " + message);

            throw new ServiceLocatorException(message);
        }

        cachedService.freeze();

        putInCache(serviceName, cachedService);

        logger.finest("<<");

        return (Topic) cachedService.getSource();
    }

    /**
     * The cache key has no type part, so a name that another getter has already cached is returned
     * from that entry without the type check below.
     */
    public QueueConnectionFactory getQueueConnectionFactory(String serviceName) throws ServiceLocatorException {
        logger.finest(">> serviceName=[" + serviceName + "]");

        CachedService cachedService = getFromCache(serviceName);
        if (cachedService != null) {
            logger.finer(CACHE_HIT_MESSAGE);
            logger.finest("<<");
            return (QueueConnectionFactory) cachedService.getSource();
        }

        Object object = lookup(serviceName);
        if (object instanceof QueueConnectionFactory) {
            cachedService = new CachedService(serviceName);
            cachedService.addSource(object);
        } else {
            logPossibleJNDIReference(object);

            String message = "'" + serviceName + "' not implements javax.jms.QueueConnectionFactory.";
            logger.severe(">< " + message);

            throw new ServiceLocatorException(message);
        }

        cachedService.freeze();

        putInCache(serviceName, cachedService);

        logger.finest("<<");

        return (QueueConnectionFactory) cachedService.getSource();
    }

    public Queue getQueue(String serviceName) throws ServiceLocatorException {
        logger.finest(">> serviceName=[" + serviceName + "]");

        CachedService cachedService = getFromCache(serviceName);
        if (cachedService != null) {
            logger.finer(CACHE_HIT_MESSAGE);
            logger.finest("<<");
            return (Queue) cachedService.getSource();
        }

        Object object = lookup(serviceName);
        if (object instanceof Queue) {
            cachedService = new CachedService(serviceName);
            cachedService.addSource(object);
        } else {
            logPossibleJNDIReference(object);

            String message = "'" + serviceName + "' not implements javax.jms.Queue.";
            logger.severe(">< " + message);

            throw new ServiceLocatorException(message);
        }

        cachedService.freeze();

        putInCache(serviceName, cachedService);

        logger.finest("<<");

        return (Queue) cachedService.getSource();
    }

    private void logPossibleJNDIReference(Object object) {
        if (object instanceof Reference) {
            Reference ref = (Reference) object;
            logger.finest("Reference:");
            logger.finest("   class name = " + ref.getClassName() + ".");
            logger.finest("   factory class name = " + ref.getFactoryClassName() + ".");
        }
    }

    // config has the form "jndiName:provider1;provider2;..."; each provider is resolved
    // through "jndi-provider/<name>" as "factory::url".
    private CachedService getCachedEJBHomes(String serviceName, String config, Class homeClass)
            throws ServiceLocatorException {
        logger.finest(">>");
        logger.finer("serviceName=[" + serviceName + "]");

        String jndiName;
        String names;
        String provider;

        // The split is at the first colon, so "ejb/Order:siteA;siteB" gives jndiName "ejb/Order"
        // and names "siteA;siteB"; a JNDI name that contains a colon would be cut there.
        int index = config.indexOf(':');
        if (index < 0) {
            String message = "Missed JNDI name in configuration for '" + serviceName + "' service.";
            logger.severe(">< " + message);

            throw new ServiceLocatorException(message);
        }

        jndiName = config.substring(0, index);
        names = config.substring(index + 1);

        CachedService cachedService = new CachedService(serviceName);

        // StringTokenizer skips empty tokens, so "siteA;;siteB" still yields two providers and an
        // empty list yields none.
        StringTokenizer st = new StringTokenizer(names, ";");

        int nSources = 0;

        logger.finer("config=[" + config + "]");
        logger.finer("jndiName=[" + jndiName + "]");
        logger.finer("names=[" + names + "]");

        while (st.hasMoreTokens()) {
            String name = st.nextToken();
            logger.finer("name=[" + name + "]");

            try {
                // Each provider name is itself bound locally, as
                // java:comp/env/jndi-provider/siteA; a missing binding aborts the whole service
                // instead of skipping it.
                provider = (String) lookup("jndi-provider/" + name);
            } catch (ServiceLocatorException e) {
                logger.severe(">< " + e.getMessage());

                throw new ServiceLocatorException("Undefined '" + name + "' " + "JNDI provider for " + serviceName
                        + "' service.");
            }
            logger.finer("provider=[" + provider + "]");

            // The value must read "factory::url" and is split at the first "::", so "F::U" gives
            // factory F and URL U.
            index = provider.indexOf("::");
            if (index < 0) {
                String message = "Invalid JNDI provider specified for '" + serviceName + "' service.";
                logger.severe(">< " + message);

                throw new ServiceLocatorException(message);
            }

            String factoryName = provider.substring(0, index);
            String URL = provider.substring(index + 2);
            logger.finer("  factoryName=[" + factoryName + "]");
            logger.finer("  URL=[" + URL + "]");

            // A new JNDIProvider is built for each token, so its lazily created context lives only
            // for this call and later lookups don't reuse it.
            JNDIProvider jndiProvider = new JNDIProvider(name, factoryName, URL);

            InitialContext initialContext = jndiProvider.getInitialContext();

            Object object = null;
            try {
                // localNS is false because the name is global on the remote provider. A failed
                // lookup only drops this provider, while an undefined or malformed provider or a
                // non-home object aborts.
                object = lookup(jndiName, initialContext, false);
            } catch (ServiceLocatorException e) {
                logger.warning("Provider '" + name + "' for service '" + serviceName + "'"
                        + " was ignored (IT FAILED).");
                continue;
            }

            if (!(object instanceof EJBHome)) {
                String message = "'" + name + "' not implements javax.ejb.EJBHome for '" + serviceName + "'.";
                logger.severe(">< " + message);

                throw new ServiceLocatorException(message);
            }

            object = PortableRemoteObject.narrow(object, homeClass);
            cachedService.addSource(object);
            nSources++;
        } // while

        // Reached when every provider failed or the list was empty; nothing is cached in that
        // case, so the next call retries the whole list.
        if (nSources == 0) {
            String message = "No EJBHomes present in service '" + serviceName + "'.";
            logger.severe(">< " + message);

            throw new ServiceLocatorException(message);
        }

        logger.finest("<<");
        return cachedService;
    }

    /**
     * Each token is looked up in the local namespace, so "jdbc/A;jdbc/B" resolves
     * java:comp/env/jdbc/A and java:comp/env/jdbc/B. Unlike the EJB path, any failed lookup throws
     * at once.
     */
    private CachedService getCachedDataSources(String serviceName, String names) throws ServiceLocatorException {
        logger.finest(">>");
        logger.finer("serviceName=[" + serviceName + "]");

        CachedService cachedService = new CachedService(serviceName);

        StringTokenizer st = new StringTokenizer(names, ";");

        int nSources = 0;

        while (st.hasMoreTokens()) {
            String name = st.nextToken();
            logger.finer("name=[" + name + "]");

            Object object = lookup(name);
            if (!(object instanceof DataSource)) {
                String message = "'" + name + "' not implements javax.sql.DataSource for '" + serviceName + "'.";
                logger.severe(">< " + message);

                throw new ServiceLocatorException(message);
            }

            cachedService.addSource(object);
            nSources++;
        }

        if (nSources == 0) {
            String message = "No DataSources present in service '" + serviceName + "'.";
            logger.severe(">< " + message);

            throw new ServiceLocatorException(message);
        }

        logger.finest("<<");
        return cachedService;
    }

    private void putInCache(String serviceName, CachedService cachedService) throws ServiceLocatorException {
        cache.put(getKeyName(serviceName), cachedService);
    }

    private CachedService getFromCache(String serviceName) throws ServiceLocatorException {
        return (CachedService) cache.get(getKeyName(serviceName));
    }

    /**
     * Joining componentName and serviceName with "::" gives two components that use the same
     * service name separate entries, so "Billing" and "jdbc/Main" become "Billing::jdbc/Main". The
     * component name is looked up again on every cache access.
     */
    private String getKeyName(String serviceName) throws ServiceLocatorException {
        return getComponentName() + "::" + serviceName;
    }

    private NameClassPair[] list(String contextName) throws ServiceLocatorException {
        return list(contextName, true);
    }

    private NameClassPair[] list(String contextName, boolean localNS) throws ServiceLocatorException {
        return list(contextName, localInitialContext, localNS);
    }

    /**
     * Works like lookup: it logs the context environment, adds the prefix and copies the
     * enumeration into an array; an empty context gives a zero-length array.
     */
    private NameClassPair[] list(String contextName, InitialContext initialContext, boolean localNS)
            throws ServiceLocatorException {
        logger.finest(">>");
        logger.finer("contextName=[" + contextName + "]");
        // Compares by reference, so only the singleton's own context is logged as LOCAL.
        if (initialContext == localInitialContext)
            logger.finer("initialContext=[LOCAL]");
        else {
            try {
                Hashtable env = initialContext.getEnvironment();
                String factory = (String) env.get(Context.INITIAL_CONTEXT_FACTORY);
                String URL = (String) env.get(Context.PROVIDER_URL);
                logger.finer("initialContext:");
                logger.finer("   factory=[" + factory + "]");
                logger.finer("   URL=[" + URL + "]");
            } catch (NamingException e) {
                logger.finer("initialContext=[??]");
            }
        }
        logger.finer("localNS=" + localNS);

        NamingEnumeration namesEnum = null;
        String jndiPrefix = localNS ? LOCAL_NS_PREFIX : GLOBAL_NS_PREFIX;
        try {
            namesEnum = initialContext.list(jndiPrefix + contextName);
        } catch (NamingException e) {
            logger.severe(">< " + e.getMessage());

            throw new ServiceLocatorException("'" + contextName + "' context list failed.", e);
        }
        List names = new ArrayList();
        while (namesEnum.hasMoreElements()) {
            NameClassPair name = (NameClassPair) namesEnum.nextElement();
            names.add(name);
        }

        logger.finest("<<");

        return (NameClassPair[]) names.toArray(new NameClassPair[0]);
    }

    private Object lookup(String serviceName) throws ServiceLocatorException {
        return lookup(serviceName, true);
    }

    private Object lookup(String serviceName, boolean localNS) throws ServiceLocatorException {
        return lookup(serviceName, localInitialContext, localNS);
    }

    /**
     * The environment is read only for logging; if reading it fails, that is logged and the lookup
     * still goes ahead.
     */
    private Object lookup(String serviceName, InitialContext initialContext, boolean localNS)
            throws ServiceLocatorException {
        logger.finest(">>");
        logger.finer("serviceName=[" + serviceName + "]");
        if (initialContext == localInitialContext)
            logger.finer("initialContext=[LOCAL]");
        else {
            try {
                Hashtable env = initialContext.getEnvironment();
                String factory = (String) env.get(Context.INITIAL_CONTEXT_FACTORY);
                String URL = (String) env.get(Context.PROVIDER_URL);
                logger.finer("initialContext:");
                logger.finer("   factory=[" + factory + "]");
                logger.finer("   URL=[" + URL + "]");
            } catch (NamingException e) {
                logger.finer("initialContext=[??]");
            }
        }
        logger.finer("localNS=" + localNS);

        Object object = null;
        String jndiPrefix = localNS ? LOCAL_NS_PREFIX : GLOBAL_NS_PREFIX;
        try {
            // Any NamingException, including a missing name, becomes a ServiceLocatorException
            // with the cause kept; getCachedEJBHomes catches that type to skip a failing provider.
            object = initialContext.lookup(jndiPrefix + serviceName);
        } catch (NamingException e) {
            logger.severe(">< " + e.getMessage());

            throw new ServiceLocatorException("'" + serviceName + "' service lookup failed.", e);
        }

        logger.finest("<<");

        return object;
    }

    /**
     * Reads an optional String bound at java:comp/env/componentName; other naming errors
     * propagate, so getFromCache and putInCache can fail even when the service itself is bound.
     */
    private String getComponentName() throws ServiceLocatorException {
        String componentName = "";
        try {
            componentName = (String) localInitialContext.lookup("java:comp/env/componentName");
        } catch (NameNotFoundException e) {
            // no component name bound: keys use an empty prefix
        } catch (NamingException e) {
            throw new ServiceLocatorException("Get component name failed.", e);
        }

        return componentName;
    }

    /**
     * Holds one or more looked-up objects for a service. Each getter adds its sources and then
     * freezes the entry before putInCache, so cached entries only change through the counter in
     * getSource.
     */
    private class CachedService {
        private String name;
        private List sources;
        private boolean freezed;
        /**
         * Index of the next source to return; between calls it may equal sources.size(), which
         * getSource wraps back to 0.
         */
        private int nextSource;

        public CachedService(String name) {
            sources = new ArrayList();
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void freeze() {
            freezed = true;
        }

        public boolean isFreezed() {
            return freezed;
        }

        /**
         * The enclosing class adds every source before freeze; a later call throws rather than
         * change a list that getSource may be reading.
         */
        public void addSource(Object source) {
            if (freezed)
                throw new IllegalStateException("Cached service is freezed.");
            sources.add(source);
        }

        // Round-robin over the registered sources.
        public synchronized Object getSource() {
            // The enclosing class never caches an entry without sources, because each getter adds
            // at least one or throws first; this check covers any other use.
            if (sources.size() == 0)
                throw new IllegalStateException("No sources present in service '" + name + "'.");

            // nextSource is reset lazily here rather than after the increment, so with three
            // sources the calls return indexes 0, 1, 2, 0, 1, ... The method is synchronized, so
            // concurrent callers on a shared cached entry never push the counter past the size.
            if (nextSource == sources.size())
                nextSource = 0;

            return sources.get(nextSource++);
        }
    }

    /**
     * Holds one provider parsed from a "factory::url" binding and creates its context the first
     * time it is needed.
     */
    private class JNDIProvider {
        private String name;
        private String initialContextFactory;
        private String URL;
        private InitialContext initialContext;

        private JNDIProvider(String name, String initialContextFactory, String URL) {
            this.name = name;
            this.initialContextFactory = initialContextFactory;
            this.URL = URL;
        }

        public String getInitialContextFactory() {
            return initialContextFactory;
        }

        public String getName() {
            return name;
        }

        public String getURL() {
            return URL;
        }

        public String toString() {
            return "name=" + name + " " + "initialContextFactory=" + initialContextFactory + " " + "url=" + URL;
        }

        /**
         * Creates the context once and returns the same one afterwards; if creation fails, the
         * field stays null and a later call tries again.
         */
        public InitialContext getInitialContext() throws ServiceLocatorException {
            if (initialContext == null) {
                Hashtable env = new Hashtable();
                env.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
                env.put(Context.PROVIDER_URL, URL);

                try {
                    initialContext = new InitialContext(env);
                } catch (NamingException e) {
                    throw new ServiceLocatorException("Get initial context failed.", e);
                }
            }
            return initialContext;
        }
    }
}
