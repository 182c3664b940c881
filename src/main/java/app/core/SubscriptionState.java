package app.core;

import com.braze.models.IPutIntoJson;

/**
 * An enum describing the potential subscription state for an entity.
 */
public enum SubscriptionState implements IPutIntoJson {
    SUBSCRIBED,
    UNSUBSCRIBED;

    @Override
    public final Object forJsonPut() {
        // Switches on ordinal, so reordering or inserting constants changes which string each one
        // emits.
        switch (ordinal()) {
            case 0:
                return "subscribed";
            case 1:
                return "unsubscribed";
            default:
                throw new errors.UnmatchedBranchException();
        }
    }
}
