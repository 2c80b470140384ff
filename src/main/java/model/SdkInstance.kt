package model

import app.logging.Logger
import config.ConfigurationProvider
import config.InstanceConfig
import config.InstanceDataProvider
import config.LogConfig
import config.RemoteConfig
import task.TaskHandler
import config.SdkConfig
import config.SdkConfigBuilder

/**
 * One SDK instance: its identity, its configuration and the logger and task handler that every
 * part of the SDK reaches through it.
 */
class SdkInstance(
    val instanceMeta: InstanceMeta,
    configBuilder: SdkConfigBuilder,
    val dataSettings: InstanceConfig
) {
    val sdkConfig: SdkConfig = configBuilder.build()

    val meta = SdkMeta(sdkConfig.appId, LogConfig(sdkConfig.logConfig.isEnabled, sdkConfig.logConfig.logLevel))

    val configurationProvider = ConfigurationProvider()

    val remoteConfig: RemoteConfig
        get() = configurationProvider.getRemoteConfig()

    val dataProvider = InstanceDataProvider(dataSettings)

    val logger: Logger = Logger.createLogger("MoEngage", instanceMeta.instanceId, emptySet())

    val taskHandler = TaskHandler(logger)
}

/** The instance's app id and its current log config. */
class SdkMeta(val appId: String, var logConfig: LogConfig)
