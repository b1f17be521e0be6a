package com.qiniu.pipeline.sdk.plugin

import java.lang.reflect.Field

import org.apache.spark.sql.Row
import org.apache.spark.sql.types.StructType
import org.slf4j.{Logger, LoggerFactory}

/**
  * 所有解析器插件的基类：保存流水线传入的顺序、插件字段、输入 schema 与配置。
  * Serializable, because the pipeline ships plugins to Spark's executors.
  *
  * @param order         parser order
  * @param pluginFields  parser fields of spark row
  * @param schema        spark row field types
  * @param configuration parser configuration
  */
abstract class Parser(order: Integer, pluginFields: java.util.List[String], schema: StructType,
                      configuration: java.util.Map[String, java.io.Serializable]) extends java.io.Serializable {

  def getOrder: Integer = order

  def getPluginFields: java.util.List[String] = pluginFields

  def getSchema: StructType = schema

  def getConfiguration: java.util.Map[String, java.io.Serializable] = configuration

  /**
    * @param row input spark row
    * @return parsed spark rows, narrowed by JavaParser and ScalaParser
    */
  def parse(row: Row): AnyRef

  /**
    * Looked up on each call, so the parser holds no logger when it is serialized.
    */
  def parserLog: Logger = LoggerFactory.getLogger(getClass)

  /**
    * @return the default of the field's declared type; null for other types and for a null field
    */
  def setDefaultValue(field: Field): Any =
    if (field == null) null else Parser.defaults.getOrElse(field.getType, null)

  /**
    * @return the value to set into the field, its default where the row's value is null
    */
  def getValue(field: Field, value: Any): Any = if (value == null) setDefaultValue(field) else value
}

object Parser {
  private val defaults: Map[Class[_], Any] = Map(
    classOf[String] -> "",
    java.lang.Byte.TYPE -> 0.toByte, classOf[java.lang.Byte] -> 0.toByte,
    java.lang.Short.TYPE -> 0.toShort, classOf[java.lang.Short] -> 0.toShort,
    java.lang.Integer.TYPE -> 0, classOf[java.lang.Integer] -> 0,
    java.lang.Long.TYPE -> 0L, classOf[java.lang.Long] -> 0L,
    java.lang.Float.TYPE -> 0f, classOf[java.lang.Float] -> 0f,
    java.lang.Double.TYPE -> 0d, classOf[java.lang.Double] -> 0d,
    java.lang.Boolean.TYPE -> false, classOf[java.lang.Boolean] -> false)
}
