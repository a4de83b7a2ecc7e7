/*
 * Concrete ModelIdentity with no state; ModelBinding uses its class as the registry key.
 */
package model.binding;

public final class ModelIdentityImpl extends ModelIdentity {

    public ModelIdentityImpl() {
    }
}
