package com.qiniu.pipeline.sdk.plugin

import java.util

import org.apache.spark.sql.Row
import org.apache.spark.sql.types.StructType

import scala.collection.JavaConverters._

/**
  * spark plugin parser for Scala; like JavaParser's two-argument constructor, order 1 and an empty,
  * mutable configuration.
  *
  * @param pluginFields parser fields of spark row
  * @param schema       spark row field types
  */
abstract class ScalaParser(pluginFields: Seq[String], schema: StructType)
  extends Parser(1, pluginFields.asJava, schema, new util.HashMap[String, java.io.Serializable]()) {

  /**
    * @param row input spark row
    * @return parsed spark rows
    */
  override def parse(row: Row): Seq[Row]
}
