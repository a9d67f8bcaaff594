package com.huawei.secfinderj.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binary names of the public (exported) Android components, filled from AndroidManifest.xml by
 * PublicComponentSearchRule and read by the Android rules; safe to use from several threads.
 */
public final class PublicComponentRepository {
    private static final Set<String> ACTIVITY_RECEIVER_SERVICE = ConcurrentHashMap.newKeySet();

    private static final Set<String> PROVIDER_REPO = ConcurrentHashMap.newKeySet();

    private PublicComponentRepository() {
    }

    public static Set<String> getActivityReceiverService() {
        return ACTIVITY_RECEIVER_SERVICE;
    }

    public static Set<String> getProviderRepo() {
        return PROVIDER_REPO;
    }
}
