package fi.dy.masa.malilib.config.options;

/**
 * Stand-in for malilib's string option.
 */
public class ConfigString extends ConfigBase<ConfigString> {

    public ConfigString(String name, String defaultValue, String comment) {
        super(name, defaultValue, comment);
    }
}
