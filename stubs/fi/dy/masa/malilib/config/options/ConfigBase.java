package fi.dy.masa.malilib.config.options;

import java.util.function.Consumer;

/**
 * Stand-in for malilib's option base: a name, a comment key and a value kept as its string form.
 */
public abstract class ConfigBase<T extends ConfigBase<T>> {

    private final String name;
    private final String comment;
    private String value;
    private Consumer<T> valueChangeCallback;

    protected ConfigBase(String name, String defaultValue, String comment) {
        this.name = name;
        this.value = defaultValue;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public String getStringValue() {
        return value;
    }

    public void setValueChangeCallback(Consumer<T> callback) {
        this.valueChangeCallback = callback;
    }

    /**
     * The setter that the config screen and the saved file use. The value-change callback runs
     * only when the value really changes.
     */
    @SuppressWarnings("unchecked")
    public void setValueFromString(String newValue) {
        if (value.equals(newValue)) return;
        value = newValue;
        if (valueChangeCallback != null) valueChangeCallback.accept((T) this);
    }
}
