// Stand-in for the speech platform account SDK's account manager: holds the linked third-party uid
// and gives the platform user id derived from it.
package com.quavador.dui.account;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AccountManager {
    volatile String uid;

    /** A stable positive id computed from the linked uid; 0 while none is linked. */
    public long getUserId() {
        String linked = uid;
        return linked == null ? 0
                : UUID.nameUUIDFromBytes(linked.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() >>> 1;
    }
}
