package com.qiniu.pipeline.sdk.plugin.example

import java.util

import com.qiniu.pipeline.sdk.plugin.{AbstractJavaParser, AbstractScalaParser}
import org.apache.spark.sql.types._
import org.apache.spark.sql.{Row, SparkSession}

import scala.collection.JavaConverters._

/** Src: one line of the access log, fields named after the input schema's columns. */
class AccessLog {
  var host: String = _
  var status: Int = _
  var bytes: Long = _
  var path: String = _
}

object AccessLog {
  val schema: StructType = new StructType()
    .add("host", StringType).add("status", IntegerType).add("bytes", LongType).add("path", StringType)
}

/** Out of TrafficParser: level is left null below status 400. */
class Traffic {
  var host: String = _
  var kb: Double = _
  var level: String = _
}

/** A plugin on AbstractJavaParser: one row per line, with the size in KiB and an error level. */
class TrafficParser(pluginFields: util.List[String], schema: StructType)
  extends AbstractJavaParser[AccessLog, Traffic](pluginFields, schema) {

  override protected def srcClass(): Class[AccessLog] = classOf[AccessLog]

  override protected def outClass(): Class[Traffic] = classOf[Traffic]

  override protected def parse(src: AccessLog): util.List[Traffic] = {
    val out = new Traffic
    out.host = src.host
    out.kb = src.bytes / 1024.0
    if (src.status >= 400) out.level = "error"
    util.Collections.singletonList(out)
  }
}

/** Out of PathParser: parent is left null for the first segment. */
class Segment {
  var host: String = _
  var segment: String = _
  var parent: String = _
  var depth: Int = _
}

/** A plugin on AbstractScalaParser: one row per segment of the path. */
class PathParser(pluginFields: Seq[String], schema: StructType)
  extends AbstractScalaParser[AccessLog, Segment](pluginFields, schema) {

  override def srcClass: Class[AccessLog] = classOf[AccessLog]

  override def outClass: Class[Segment] = classOf[Segment]

  override def parse(src: AccessLog): List[Segment] = {
    val names = src.path.split('/').filter(_.nonEmpty).toList
    names.zipWithIndex.map { case (name, index) =>
      val out = new Segment
      out.host = src.host
      out.segment = name
      if (index > 0) out.parent = names(index - 1)
      out.depth = index + 1
      out
    }
  }
}

/**
  * Stands in for the pipeline that loads plugins: creates each plugin with its fields and the
  * input's schema, feeds it every row of the JSON-lines file named by the first argument, and
  * shows what it gives.
  */
object PipelineExample {

  def main(args: Array[String]): Unit = {
    val spark = SparkSession.builder().master("local[*]").appName("pipeline-plugin-example")
      .config("spark.driver.bindAddress", "127.0.0.1").config("spark.driver.host", "127.0.0.1")
      .config("spark.ui.enabled", "false").getOrCreate()
    spark.sparkContext.setLogLevel("WARN")
    try {
      val df = spark.read.schema(AccessLog.schema).json(args(0))

      val traffic = new TrafficParser(util.Arrays.asList("host", "kb", "level"), df.schema)
      val trafficSchema = new StructType().add("host", StringType).add("kb", DoubleType).add("level", StringType)
      spark.createDataFrame(df.rdd.flatMap(traffic.parse(_).asScala), trafficSchema).show()

      val paths = new PathParser(Seq("host", "segment", "parent", "depth"), df.schema)
      val pathSchema = new StructType().add("host", StringType).add("segment", StringType)
        .add("parent", StringType).add("depth", IntegerType)
      spark.createDataFrame(df.rdd.flatMap(paths.parse), pathSchema).show()
    } finally spark.stop()
  }
}
