package app.di;

import android.content.Context;

import java.util.List;

/**
 * 模块工厂接口：声明依赖并创建实例。
 */
public interface ModuleFactory {
    /** 返回所依赖的其他 Factory 的 Class */
    List<Class<? extends ModuleFactory>> dependencies();

    /** 创建实例 */
    Object create(Context appContext);
}
