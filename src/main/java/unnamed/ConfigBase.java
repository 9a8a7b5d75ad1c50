package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Base of the settings singletons. Every item is one key in the SharedPreferences store whose name
 * the subclass passes in. An item built with a config key takes its default from that key of the
 * config file named by Defaults.setConfigFile (a raw resource holding "key=value" lines), when the
 * file has it; otherwise from the default written in the code.
 */
public abstract class ConfigBase {

    private final String storeName;

    private static String loadedConfigFile;
    private static Properties config = new Properties();

    protected ConfigBase(String storeName) {
        this.storeName = storeName;
    }

    final SharedPreferences getPreferences() {
        return AppContext.getContext().getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    /**
     * The value of configKey in the config file, or null when there is no file or no such key.
     */
    static synchronized String getConfigValue(String configKey) {
        String file = Defaults.configFile;
        if (configKey == null || file == null) {
            return null;
        }
        if (!file.equals(loadedConfigFile)) {
            config = loadConfig(file);
            loadedConfigFile = file;
        }
        return config.getProperty(configKey);
    }

    private static Properties loadConfig(String file) {
        Properties properties = new Properties();
        Context context = AppContext.getContext();
        int dot = file.lastIndexOf('.');
        String name = dot > 0 ? file.substring(0, dot) : file;
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (id == 0) {
            Logger.warn("config file not found:", file);
            return properties;
        }
        try {
            InputStream in = context.getResources().openRawResource(id);
            try {
                properties.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.warn(null, e);
        }
        return properties;
    }

    public abstract class Item<T> {
        final String key;
        final String configKey;
        final T defaultValue;

        Item(String key, String configKey, T defaultValue) {
            this.key = key;
            this.configKey = configKey;
            this.defaultValue = defaultValue;
        }

        abstract T read(SharedPreferences preferences);

        abstract void write(SharedPreferences.Editor editor, T value);

        abstract T parse(String text);

        /**
         * The stored value, else the config file's value, else the default given in the code.
         */
        public T get() {
            String text = getConfigValue(configKey);
            return get(text != null ? parse(text) : defaultValue);
        }

        /**
         * The stored value, or defaultValue when nothing is stored under the key.
         */
        public T get(T defaultValue) {
            SharedPreferences preferences = getPreferences();
            return preferences.contains(key) ? read(preferences) : defaultValue;
        }

        public T getValue() {
            return get();
        }

        /**
         * Stores the value at once (kept across restarts); null removes the key.
         */
        public void set(T value) {
            SharedPreferences.Editor editor = getPreferences().edit();
            if (value == null) {
                editor.remove(key);
            } else {
                write(editor, value);
            }
            editor.commit();
        }

        public void setValue(T value) {
            set(value);
        }
    }

    public class BooleanItem extends Item<Boolean> {
        public BooleanItem(String key) {
            this(key, null, false);
        }

        public BooleanItem(String key, boolean defaultValue) {
            this(key, null, defaultValue);
        }

        public BooleanItem(String key, String configKey, boolean defaultValue) {
            super(key, configKey, defaultValue);
        }

        public boolean isEnabled() {
            return get();
        }

        @Override
        Boolean read(SharedPreferences preferences) {
            return preferences.getBoolean(key, false);
        }

        @Override
        void write(SharedPreferences.Editor editor, Boolean value) {
            editor.putBoolean(key, value);
        }

        @Override
        Boolean parse(String text) {
            return Boolean.valueOf(text.trim());
        }
    }

    public class IntItem extends Item<Integer> {
        public IntItem(String key) {
            this(key, null, 0);
        }

        public IntItem(String key, String configKey) {
            this(key, configKey, 0);
        }

        public IntItem(String key, String configKey, int defaultValue) {
            super(key, configKey, defaultValue);
        }

        @Override
        Integer read(SharedPreferences preferences) {
            return preferences.getInt(key, 0);
        }

        @Override
        void write(SharedPreferences.Editor editor, Integer value) {
            editor.putInt(key, value);
        }

        @Override
        Integer parse(String text) {
            return Integer.valueOf(text.trim());
        }
    }

    public class StringItem extends Item<String> {
        public StringItem(String key) {
            this(key, null, null);
        }

        public StringItem(String key, String configKey, String defaultValue) {
            super(key, configKey, defaultValue);
        }

        /**
         * The stored text followed by the given one, e.g. country code "86" and a number.
         */
        public String format(String text) {
            return get("") + text;
        }

        @Override
        String read(SharedPreferences preferences) {
            return preferences.getString(key, null);
        }

        @Override
        void write(SharedPreferences.Editor editor, String value) {
            editor.putString(key, value);
        }

        @Override
        String parse(String text) {
            return text;
        }
    }
}
