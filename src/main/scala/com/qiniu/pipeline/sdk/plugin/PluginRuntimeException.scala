package com.qiniu.pipeline.sdk.plugin

/**
  * Thrown when a plugin fails to turn a row into its beans or its beans into rows.
  */
class PluginRuntimeException(message: String, cause: Throwable) extends RuntimeException(message, cause) {

  def this(message: String) = this(message, null)
}

object PluginRuntimeException {

  def create(message: String, cause: Throwable): PluginRuntimeException = new PluginRuntimeException(message, cause)
}
