package fi.dy.masa.malilib.config.options;

/**
 * Stand-in for malilib's enum option: only the enum's constant names are accepted.
 */
public class ConfigEnum<E extends Enum<E>> extends ConfigBase<ConfigEnum<E>> {

    private final Class<E> type;

    public ConfigEnum(String name, E defaultValue, String comment) {
        super(name, defaultValue.name(), comment);
        this.type = defaultValue.getDeclaringClass();
    }

    public E getEnumValue() {
        return Enum.valueOf(type, getStringValue());
    }

    @Override
    public void setValueFromString(String newValue) {
        super.setValueFromString(Enum.valueOf(type, newValue).name());
    }
}
