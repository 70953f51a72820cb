/*
 * Wraps a bean definition in a single-instance factory and indexes that factory under its primary
 * type in the given module. The factory is returned so the caller can register it further.
 */
package bike.donkey.lockkit;

import org.koin.core.definition.BeanDefinition;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.module.Module;

public final class KoinModuleHelper {
    public static SingleInstanceFactory registerSingle(BeanDefinition beanDefinition, Module module) {
        SingleInstanceFactory singleInstanceFactory = new SingleInstanceFactory(beanDefinition);
        module.indexPrimaryType(singleInstanceFactory);
        return singleInstanceFactory;
    }
}
