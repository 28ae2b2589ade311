package camera.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.impl.Config;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * A {@link Options} helper.
 */
public abstract class OptionsHelper {
    /**
     * Returns whether an option exists in a {@link Options}.
     *
     * @param options The {@link Options} to check.
     * @param id        The option need to find.
     * @return {@code true} means the option is exist otherwise it is not.
     */
    public static boolean containsOption(@NonNull Options options, @NonNull Config.Option<?> id) {
        // The wildcard option type lets any option be tested, whatever its value type.
        return options.containsOption(id);
    }

    /**
     * Searches the options of a {@link Options} by id string with the given matcher.
     *
     * @param options        The {@link Options} to search.
     * @param idSearchString The id string to search for.
     * @param matcher        The matcher called for the found options.
     */
    public static void findOptions(@NonNull Options options, @NonNull String idSearchString,
            @NonNull Config.OptionMatcher matcher) {
        // Matches are delivered only through matcher; nothing is returned.
        options.findOptions(idSearchString, matcher);
    }

    /**
     * Retrieves the {@link Executor} option.
     *
     * @param options The {@link Options} to get {@link Executor} from.
     * @return The {@link Executor} of the given {@link Options}.
     */
    public static @Nullable Executor getExecutor(@NonNull Options options) {
        // This cast is checked at runtime, so a non-Executor value stored under OPTION_EXECUTOR
        // throws ClassCastException here. How an absent option is handled is up to retrieveOption.
        return options.retrieveOption(Options.OPTION_EXECUTOR);
    }

    /**
     * Retrieves the {@link Executor} option, with the fallback value if option is absent.
     *
     * @param options     The {@link Options} to get {@link Executor} from.
     * @param valueIfAbsent The fallback value to return if the option is absent from the given {@link
     *                      Options}.
     * @return The {@link Executor} of the given {@link Options} or {@code valueIfAbsent} if it
     * is absent from the given {@link Options}.
     */
    public static @Nullable Executor getExecutorOrDefault(@NonNull Options options,
            @Nullable Executor valueIfAbsent) {
        // valueIfAbsent goes through the same cast; a null fallback comes back as null.
        return options.retrieveOption(Options.OPTION_EXECUTOR, valueIfAbsent);
    }

    /**
     * Returns the priority of an option in a {@link Options}.
     *
     * @param options The {@link Options} to check.
     * @param id        The option need to find priority.
     * @return The priority of the given option.
     */
    public static @NonNull Config.OptionPriority getOptionPriority(@NonNull Options options,
            @NonNull Config.Option<?> id) {
        return options.getOptionPriority(id);
    }

    /**
     * Gets the values stored for a {@link Config.Option}.
     *
     * @param options The {@link Options} to get available values from.
     * @param id        The {@link Config.Option} to check.
     * @param <T>       The {@link Config.Option} value type.
     * @return The values for the provided {@link Config.Option}.
     */
    @SuppressWarnings("unchecked")
    public static @NonNull <T> Set<T> getSupportedValues(@NonNull Options options,
            @NonNull Config.Option<T> id) {
        // The element type follows the option's type parameter T, so callers get typed values
        // without casting.
        Set<T> values = new LinkedHashSet<>();
        for (Config.OptionPriority priority : options.getPriorities(id)) {
            values.add(options.retrieveOptionWithPriority(id, priority));
        }
        return values;
    }

    /**
     * Gets option keys from a {@link Options}.
     *
     * @param options The {@link Options} to get option keys from.
     * @return All available options keys from the {@link Options}.
     */
    public static @NonNull Set<Config.Option<?>> getOptionKeys(@NonNull Options options) {
        return options.listOptions();
    }

    /**
     * Retrieves an option value from a {@link Options}.
     *
     * @param options The {@link Options} to get option value from.
     * @param id        The option to get value from the {@link Options}.
     * @param <T>       The type of option value.
     * @return The option value.
     */
    @SuppressWarnings("unchecked")
    public static @NonNull <T> T getOptionValue(@NonNull Options options,
            @NonNull Config.Option<T> id) {
        // The cast is unchecked because of erasure. A value of the wrong type is not caught here
        // and fails with ClassCastException only where the caller uses it as T.
        return options.retrieveOption(id);
    }

    /**
     * Retrieves an option value from a {@link Options}. With the fallback value if option is
     * absent.
     *
     * @param options     The {@link Options} to get option value from.
     * @param id            The option to get value from the {@link Options}.
     * @param valueIfAbsent The fallback value to return if the option is absent from the given
     *                      {@link Options}.
     * @param <T>           The type of option value.
     * @return The option value or {@code valueIfAbsent} if it is absent from the given
     * {@link Options}.
     */
    @SuppressWarnings("unchecked")
    public static @Nullable <T> T getOptionValueOrDefault(@NonNull Options options,
            @NonNull Config.Option<T> id, @Nullable T valueIfAbsent) {
        // Same unchecked cast as getOptionValue; a null valueIfAbsent is a valid result.
        return options.retrieveOption(id, valueIfAbsent);
    }

    /**
     * Retrieves an option value from the given {@link Options}, prioritized by
     * {@link Config.OptionPriority}.
     *
     * @param options           The {@link Options} to get option value from.
     * @param id                  The key to lookup in the {@link Options}.
     * @param priorityIfMultiple  The priority to return a value when multiple options exist with the
     *                            same {@link Config.Option}.
     * @param <ValueT>            The type of option value.
     * @return The option value.
     */
    @SuppressWarnings("unchecked")
    public static @Nullable <ValueT> ValueT getOptionWithPriority(
            @NonNull Options options, @NonNull Config.Option<ValueT> id,
            @NonNull Config.OptionPriority priorityIfMultiple) {
        // Unchecked cast as in getOptionValue, so a mistyped value surfaces at the caller, not
        // here.
        return options.retrieveOptionWithPriority(id, priorityIfMultiple);
    }
}
