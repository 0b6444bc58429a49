package fi.dy.masa.malilib.config.options;

/**
 * Stand-in for malilib's boolean option.
 */
public class ConfigBoolean extends ConfigBase<ConfigBoolean> {

    public ConfigBoolean(String name, boolean defaultValue, String comment) {
        super(name, Boolean.toString(defaultValue), comment);
    }

    public boolean getBooleanValue() {
        return Boolean.parseBoolean(getStringValue());
    }

    @Override
    public void setValueFromString(String newValue) {
        super.setValueFromString(Boolean.toString(Boolean.parseBoolean(newValue)));
    }
}
