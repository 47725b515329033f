/*
 * Fetches a project's standard config, its raw config variant and the device capabilities from a
 * server, then tells one caller callback whether scanning can start.
 * asynchronouslyEnsureReadyToStart stores the callback and context, reuses or rebuilds the three
 * online providers in ensureNonNullServices, and then either reports readiness from cached data
 * (with a background refresh when stale) or starts three parallel fetches. Each successful fetch
 * marks one SyncStep on a ConditionedAction built around the shared ReadyNotifier, while any
 * failure goes straight to the callback. All background work shares one static three-thread
 * executor.
 */
package com.lorriria.ns.android.internal.prerequisites;

import android.content.Context;

import com.lorriria.android.tools.communication.OnlineServiceError;
import com.lorriria.ns.android.api.scanning.NsPrerequisitesProvider;
import com.lorriria.ns.android.api.scanning.capabilities.DeviceCapabilities;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerUndefinedCapabilitiesException;
import com.lorriria.ns.android.api.scanning.exceptions.NSScannerUndefinedConfigException;
import com.lorriria.ns.android.internal.debug.DebugNotifications;
import com.lorriria.ns.android.internal.parameters.InternalCustomization;
import com.lorriria.ns.android.internal.prerequisites.capabilities.DeviceCapabilitiesOnlineProvider;
import com.lorriria.ns.android.internal.prerequisites.configuration.NSProjectConfigHandler;
import com.lorriria.ns.android.internal.prerequisites.configuration.NSProjectConfigHandlerProvider;
import com.lorriria.ns.android.internal.prerequisites.configuration.NsProjectConfigOnlineProvider;
import com.lorriria.ns.android.internal.scanning.helpers.NSScannerDangerousPermissionsChecker;
import com.lorriria.ns.android.online.api.ServerAccess;
import com.lorriria.ns.util.ConditionedAction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class updates online the config files and the device's capabilities so they are
 * synchronized. Updates are done in parallel so some things may not be guaranteed to be synchronous.
 */
public abstract class NsPrerequisitesOnlineProvider implements NsPrerequisitesProvider,
                                                               NSProjectConfigHandlerProvider
{
    /**
     * Declared above conditionedConfigsUpToDate so it is already non-null when passed to that
     * field's constructor. It is also queued directly on the executor when data is already known.
     */
    private final ReadyNotifier actionWhenConfigsUpToDate = new ReadyNotifier();

    /**
     * Passed to each provider constructor: 15000 ms, that is 15 seconds per service call.
     */
    private static final int SERVICES_CALL_TIMEOUT_IN_MS = 15000;

    /**
     * Only the latest caller's callback is kept, since each call to
     * asynchronouslyEnsureReadyToStart overwrites it. Every notification checks it for null.
     */
    private NsPrerequisitesProvider.EnsuringPrerequisitesCallback callback;

    /**
     * Kept so the next call can compare server URLs and decide whether the providers must be
     * rebuilt.
     */
    private ServerAccess server;
    private NsProjectConfigOnlineProvider stdConfigProvider;
    /**
     * Same project as stdConfigProvider, but its variant has "raw" appended, so variant "v1" is
     * fetched as "v1raw".
     */
    private NsProjectConfigOnlineProvider rawConfigProvider;
    private DeviceCapabilitiesOnlineProvider capabilitiesProvider;

    /**
     * Success marks CAPABILITIES_KNOWN. Failure wraps the service error for the caller and marks
     * nothing.
     */
    private final DeviceCapabilitiesOnlineProvider.CapabilitiesUpdateCallback capabilitiesUpdateCallback = new DeviceCapabilitiesOnlineProvider.CapabilitiesUpdateCallback() {

        @Override
        public void notifyCapabilitiesAreKnown()
        {
            conditionedConfigsUpToDate.onCondition(SyncStep.CAPABILITIES_KNOWN);
        }

        @Override
        public void notifyFailedGettingCapabilities(OnlineServiceError e)
        {
            if (callback != null)
                callback.onFailedEnsuringPrerequisites(new NSScannerUndefinedCapabilitiesException(e));
        }
    };

    /**
     * One constant per parallel fetch. The count of constants (three) also sizes the executor.
     */
    private enum SyncStep
    {
        CAPABILITIES_KNOWN,
        STD_CONFIG_KNOWN,
        RAW_CONFIG_KNOWN
    }

    /**
     * Same pattern for the standard config: success marks STD_CONFIG_KNOWN.
     */
    private final NsProjectConfigOnlineProvider.ConfigUpdateCallback stdConfigUpdateCallback = new NsProjectConfigOnlineProvider.ConfigUpdateCallback() {

        @Override
        public void notifyConfigIsKnown()
        {
            conditionedConfigsUpToDate.onCondition(SyncStep.STD_CONFIG_KNOWN);
        }

        @Override
        public void notifyFailedUpdatingConfig(String exception)
        {
            if (callback != null)
                callback.onFailedEnsuringPrerequisites(new NSScannerUndefinedConfigException(exception));
        }
    };

    /**
     * Failures here raise the same exception type as the standard config, so the caller cannot
     * tell which of the two configs failed.
     */
    private final NsProjectConfigOnlineProvider.ConfigUpdateCallback rawConfigUpdateCallback = new NsProjectConfigOnlineProvider.ConfigUpdateCallback() {

        @Override
        public void notifyConfigIsKnown()
        {
            conditionedConfigsUpToDate.onCondition(SyncStep.RAW_CONFIG_KNOWN);
        }

        @Override
        public void notifyFailedUpdatingConfig(String exception)
        {
            if (callback != null)
                callback.onFailedEnsuringPrerequisites(new NSScannerUndefinedConfigException(exception));
        }
    };

    /**
     * Tracks which SyncStep values have been reported for the current round and is given
     * ReadyNotifier as its action. performSynchronization resets it before each round.
     */
    private final ConditionedAction<SyncStep> conditionedConfigsUpToDate  = new ConditionedAction<>(SyncStep.class, actionWhenConfigsUpToDate);

    /**
     * Static, so all instances share these three threads, which are enough to run the three
     * fetches at once. Ready notifications and silent refreshes queue here too.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(SyncStep.values().length);

    protected NsPrerequisitesOnlineProvider()
    {
    }

    private boolean arePermissionsGranted(Context context)
    {
        // Delegates to the shared permission checker singleton.
        return NSScannerDangerousPermissionsChecker.INSTANCE.areAllDangerousPermissionsGranted(context);
    }

    // between 2 calls, server access can be the same
    private void ensureNonNullServices(Context context, ServerAccess serverAccess, String projectName, String configVariant)
    {
        // Any of three cases drops all three providers so capabilities and both configs are
        // fetched together: the server URL changed, the standard provider reports a new project,
        // or the raw provider does. The URL check calls into serverAccess, so it must be non-null
        // once a server is stored.
        if(server != null && !server.getServerUrl().equals(serverAccess.getServerUrl()))
        {
            capabilitiesProvider = null;
            stdConfigProvider = null;
            rawConfigProvider = null;
        }
        else
            if(stdConfigProvider != null && stdConfigProvider.isANewProject(projectName))
            {
                capabilitiesProvider = null;
                stdConfigProvider = null;
                rawConfigProvider = null;
            }
            else
               if(rawConfigProvider != null && rawConfigProvider.isANewProject(projectName))
               {
                   capabilitiesProvider = null;
                   stdConfigProvider = null;
                   rawConfigProvider = null;
               }

        // Always replaced, even when the URL is the same, so new providers get the latest access
        // object.
        server = serverAccess;

        if(capabilitiesProvider == null)
            capabilitiesProvider = new DeviceCapabilitiesOnlineProvider(context, SERVICES_CALL_TIMEOUT_IN_MS, server);

        // A surviving provider is kept with its cached config and is only pointed at the given
        // project name and variant.
        if(stdConfigProvider == null)
            stdConfigProvider = new NsProjectConfigOnlineProvider(context, SERVICES_CALL_TIMEOUT_IN_MS, server, projectName, configVariant);
        else
            stdConfigProvider.setProjectName(projectName, configVariant);

        if(rawConfigProvider == null)
            rawConfigProvider = new NsProjectConfigOnlineProvider(context, SERVICES_CALL_TIMEOUT_IN_MS, server, projectName, configVariant + "raw");
        else
            rawConfigProvider.setProjectName(projectName, configVariant + "raw");
    }

    /**
     * Turns the end of a sync round into one of two callback methods, depending on permissions at
     * that moment.
     */
    private final class ReadyNotifier implements Runnable
    {
        private Context context;

        public void setContext(Context context)
        {
            this.context = context;
        }

        @Override
        public void run()
        {
            // The context is taken and dropped before the callback, which may start the next call
            // (and set the next context) before this run ends.
            Context context = this.context;
            clearContext();

            // A null context, for example when run again without a new setContext, leads to the
            // except-permissions path rather than a failure.
            if(callback != null)
                if(context != null && arePermissionsGranted(context))
                    callback.onNsPrerequisitesReady();
                else
                    callback.onNsPrerequisitesReadyExceptPermissions();
        }

        private void clearContext()
        {
            context = null;
        }
    }

    /**
     * The short-circuit matters: when never synchronized, the handlers may be null, so the age
     * checks are not reached. With a max age of 86,400,000 ms and a standard config 90,000,000 ms
     * old, the result is true.
     */
    private boolean needsConfigUpdate()
    {
        return !wasSynchronizedAtLeastOnce() ||
                getProjectStdConfigHandler().getAgeInMs() > InternalCustomization.getConfigAndSmicSynchroMaxAgeInMs() ||
                getProjectRawConfigHandler().getAgeInMs() > InternalCustomization.getConfigAndSmicSynchroMaxAgeInMs() ||
                getDeviceCapabilities().getAgeInMs() > InternalCustomization.getConfigAndSmicSynchroMaxAgeInMs();
    }

    private void performSynchronization(Context context, DeviceCapabilitiesOnlineProvider capabilitiesOnlineProvider, NsProjectConfigOnlineProvider nsProjectConfigOnlineProvider, NsProjectConfigOnlineProvider nsRawProjectConfigOnlineProvider)
    {
        // Reset first, so steps reported in an earlier round do not count toward this one.
        conditionedConfigsUpToDate.reset();

        executor.execute(() -> capabilitiesOnlineProvider.updateDeviceCapabilities(capabilitiesUpdateCallback));
        executor.execute(() -> nsProjectConfigOnlineProvider.updateProjectConfig(stdConfigUpdateCallback));
        executor.execute(() ->
        {
            nsRawProjectConfigOnlineProvider.updateProjectConfig(rawConfigUpdateCallback);
        });
        // Shown while the three fetches are still running on the executor threads.
        DebugNotifications.INSTANCE.showLongToast(context, "Getting project config and device capabilities");
    }

    /**
     * Synchronized so that two callers cannot interleave the callback, context and provider
     * updates. The context is set before any work is queued, so ReadyNotifier reads it.
     */
    protected synchronized void asynchronouslyEnsureReadyToStart(EnsuringPrerequisitesCallback callback, String projectName, String configVariant, ServerAccess server, Context context)
    {
        this.callback = callback;
        actionWhenConfigsUpToDate.setContext(context);
        ensureNonNullServices(context, server, projectName, configVariant);

        // Cached data lets readiness be reported without waiting. It is still queued on the
        // executor, so the callback arrives asynchronously, and a refresh follows only if the data
        // is stale.
        if (wasSynchronizedAtLeastOnce())
        {
            DebugNotifications.INSTANCE.showLongToast(context, "Using already known project config" +
                    " (" + projectName + ") and device capabilities");
            executor.execute(actionWhenConfigsUpToDate);

            silentlyKeepUpToDate(context);
        }
        else
        {
            DebugNotifications.INSTANCE.showLongToast(context, "Getting project config" +
                    " (" + projectName + ") and device capabilities");

            // Passes the providers just ensured by ensureNonNullServices.
            performSynchronization(context, capabilitiesProvider, stdConfigProvider, rawConfigProvider);
        }
    }

    @Override
    public boolean configIsNsCoreCompliant()
    {
        NSProjectConfigHandler stdConfigHandler = getProjectStdConfigHandler();
        NSProjectConfigHandler rawConfigHandler = getProjectRawConfigHandler();

        // Since && binds tighter than ||, the customization flag alone is enough. Otherwise both
        // handlers must exist and both projects must be core compliant.
        return  InternalCustomization.acceptNonCoreCompliantConfig()
                ||
                stdConfigHandler != null
                &&
                stdConfigHandler.getNsProject().isCoreCompliant()
                &&
                rawConfigHandler != null
                &&
                rawConfigHandler.getNsProject().isCoreCompliant();
    }

    @Override
    public DeviceCapabilities getDeviceCapabilities()
    {
        // Null before the first ensure call has created a provider.
        return capabilitiesProvider != null ? capabilitiesProvider.getCapabilities() : null;
    }

    @Override
    public NSProjectConfigHandler getProjectRawConfigHandler()
    {
        return rawConfigProvider != null ? rawConfigProvider.getConfig() : null;
    }

    @Override
    public NSProjectConfigHandler getProjectStdConfigHandler()
    {
        return stdConfigProvider != null ? stdConfigProvider.getConfig() : null;
    }

    @Override
    public boolean isRawConfigActuallyARawVariant()
    {
        // Only guards against missing providers, which happens before the first ensure call.
        if(rawConfigProvider == null)
            throw new NullPointerException("Don't call isRawConfigActuallyARawVariant before config is synchornized at least once");

        return rawConfigProvider.getConfig().isFileNameRawVariant();
    }

    @Override
    public boolean isReady(Context context)
    {
        // Permissions are checked first, and compliance is checked only after sync has happened at
        // least once.
        return  arePermissionsGranted(context) &&
                wasSynchronizedAtLeastOnce() &&
                configIsNsCoreCompliant();
    }

    @Override
    public boolean rawConfigIsNsCoreCompliant()
    {
        NSProjectConfigHandler rawConfigHandler = getProjectRawConfigHandler();
        return InternalCustomization.acceptNonCoreCompliantConfig() || (rawConfigHandler != null && rawConfigHandler.getNsProject().isCoreCompliant());
    }

    public void silentlyKeepUpToDate(final Context context)
    {
        // needsConfigUpdate is already true when never synchronized, so in practice the second
        // check skips refreshes before the first full sync.
        if(!needsConfigUpdate() || !wasSynchronizedAtLeastOnce())
            return;

        // Copied to locals so the queued task keeps using these providers even if a later call
        // replaces the fields.
        final DeviceCapabilitiesOnlineProvider capabilitiesProvider = this.capabilitiesProvider;
        final NsProjectConfigOnlineProvider stdConfigProvider = this.stdConfigProvider;
        final NsProjectConfigOnlineProvider rawConfigProvider = this.rawConfigProvider;

        executor.execute(() ->
        {
            // Null callbacks mean no SyncStep is marked and no caller is notified. The three
            // updates run one after another on a single executor thread.
            capabilitiesProvider.updateDeviceCapabilities(null);
            stdConfigProvider.updateProjectConfig(null);
            rawConfigProvider.updateProjectConfig(null);
            DebugNotifications.INSTANCE.showShortToast(context, "Silently trying to update project config and device capabilities");
        });
    }

    @Override
    public boolean stdConfigIsNsCoreCompliant()
    {
        NSProjectConfigHandler configHandler = getProjectStdConfigHandler();
        return InternalCustomization.acceptNonCoreCompliantConfig() || (configHandler != null && configHandler.getNsProject().isCoreCompliant());
    }

    /**
     * True only when the standard config, the raw config and the capabilities are all non-null.
     */
    public boolean wasSynchronizedAtLeastOnce()
    {
        return (getProjectStdConfigHandler() != null &&
                getProjectRawConfigHandler() != null &&
                getDeviceCapabilities() != null);
    }
}
