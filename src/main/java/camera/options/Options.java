package camera.options;

import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.ReadableConfig;

import java.util.concurrent.Executor;

/**
 * Configuration that carries an executor option, read through {@link OptionsHelper}.
 */
public interface Options extends ReadableConfig {
    Config.Option<Executor> OPTION_EXECUTOR =
            Config.Option.create("camerax.core.io.ioExecutor", Executor.class);
}
