// Stand-in for the maker's persistence start: opens the embedded H2 database named by the settings
// (conf/database_params.conf and conf/persistence-configurations.properties on the class path; a system
// property of the same key, or "persistence.<key>", wins), checks the server through the configured
// adapter, and on a cold start (no tables yet) creates the schema and the seed rows.
package com.adventnet.persistence;

import com.adventnet.db.adapter.DBAdapter;
import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PersistenceInitializer {

    private static final Logger LOGGER = Logger.getLogger(PersistenceInitializer.class.getName());
    private static final String CONFIGURATION_FILE = "conf/persistence-configurations.properties";
    private static boolean coldStart;

    private PersistenceInitializer() {
    }

    /** Opens the database; a second call for the same database does nothing. */
    public static synchronized void initialize() throws Exception {
        Properties dbProps = getDBProps(getDBParamsFilePath());
        dbProps.putAll(getConfigurationProps(getConfigurationValue("DBName")));
        String url = dbProps.getProperty("url");
        RelationalAPI api = RelationalAPI.getInstance();
        if (api.isInitialized() && url.equals(api.getURL())) {
            return;
        }
        api.open(url, dbProps.getProperty("username", ""), dbProps.getProperty("password", ""));
        DBAdapter adapter = createDBAdapter(dbProps);
        adapter.initialize(dbProps);
        try (Connection c = api.getConnection()) {
            if (!adapter.validateVersion(c)) {
                api.close();
                throw new DataAccessException("The database server at " + url + " is not supported");
            }
        }
        coldStart = api.getTables().isEmpty();
        if (coldStart) {
            LOGGER.info("Cold start: creating the schema and the seed rows");
            runScript(dbProps.getProperty("schema", "schema.sql"));
            runScript(dbProps.getProperty("seed", "seed.sql"));
            restartIdentities();
        }
    }

    public static boolean isColdStart() {
        return coldStart;
    }

    private static void runScript(String resource) throws Exception {
        String text;
        try (InputStream in = PersistenceInitializer.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new DataAccessException("No " + resource + " on the class path");
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try (Connection c = RelationalAPI.getInstance().getConnection(); Statement s = c.createStatement()) {
            for (String statement : text.split(";\\s*(\\r?\\n|$)")) {
                String sql = statement.replaceAll("(?m)^\\s*--.*$", "").trim();
                if (!sql.isEmpty()) {
                    s.execute(sql);
                }
            }
        }
        com.adventnet.db.persistence.metadata.util.MetaDataUtil.clear();
    }

    /** Lets generated keys start after the highest key that the seed rows set. */
    private static void restartIdentities() throws Exception {
        RelationalAPI api = RelationalAPI.getInstance();
        for (String table : api.getTables()) {
            for (com.adventnet.db.persistence.metadata.ColumnDefinition cd
                    : com.adventnet.db.persistence.metadata.util.MetaDataUtil.getTableDefinitionByName(table).getColumnList()) {
                if (cd.isAutoIncrement()) {
                    long next;
                    try (Connection c = api.getConnection(); Statement s = c.createStatement();
                         ResultSet rs = s.executeQuery("SELECT MAX(" + cd.getColumnName() + ") FROM " + table)) {
                        rs.next();
                        next = rs.getLong(1) + 1;
                    }
                    api.execute("ALTER TABLE " + table + " ALTER COLUMN " + cd.getColumnName() + " RESTART WITH " + next);
                }
            }
        }
    }

    public static String getDBParamsFilePath() {
        return setting("DBParamsFile", "conf/database_params.conf");
    }

    /** The properties of the file (or class-path resource) at the path, with ${name} replaced by system properties. */
    public static Properties getDBProps(String path) throws IOException {
        Properties props = new Properties();
        File file = new File(path);
        try (InputStream in = file.isFile() ? new FileInputStream(file) : PersistenceInitializer.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                props.load(in);
            }
        }
        for (String name : props.stringPropertyNames()) {
            props.setProperty(name, substitute(props.getProperty(name)));
        }
        return props;
    }

    private static String substitute(String value) {
        Matcher m = Pattern.compile("\\$\\{([^}]+)}").matcher(value);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String key = m.group(1);
            String replacement = "sdp.home".equals(key) ? getHome() : System.getProperty(key, "");
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement.replace('\\', '/')));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** The root folder of the server's data: the system property sdp.home, else sdp-home in the working folder. */
    public static String getHome() {
        return System.getProperty("sdp.home", new File(System.getProperty("user.dir"), "sdp-home").getAbsolutePath());
    }

    public static String getConfigurationValue(String key) throws IOException {
        String value = System.getProperty("persistence." + key, System.getProperty(key));
        return value != null ? value : getDBProps(CONFIGURATION_FILE).getProperty(key);
    }

    /** The configuration properties of the named database server, without their "<name>." prefix. */
    public static Properties getConfigurationProps(String dbName) throws IOException {
        Properties all = getDBProps(CONFIGURATION_FILE);
        Properties props = new Properties();
        for (String name : all.stringPropertyNames()) {
            if (name.startsWith(dbName + ".")) {
                props.setProperty(name.substring(dbName.length() + 1), all.getProperty(name));
            }
        }
        return props;
    }

    public static DBAdapter createDBAdapter(Properties props) throws Exception {
        String className = props.getProperty("dbadapter", DBAdapter.class.getName());
        return (DBAdapter) Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static String setting(String key, String defaultValue) {
        return System.getProperty("persistence." + key, defaultValue);
    }
}
