/*
 * Adds no members to BaseProvider; InstanceProvider implements it and ScopedProvider.of wraps it.
 */
package provider;

import inject.BaseProvider;

public interface Provider extends BaseProvider {
}
