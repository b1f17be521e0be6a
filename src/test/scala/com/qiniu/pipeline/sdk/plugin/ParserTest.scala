/*
 * Tests run the example plugins and an anonymous ScalaParser on rows laid out by the schema below,
 * checking that output rows follow the plugin-field order, that absent or unset fields come out as
 * null or "", and that a value the source bean cannot take fails as PluginRuntimeException.
 */
package com.qiniu.pipeline.sdk.plugin

import java.util

import com.qiniu.pipeline.sdk.plugin.example.{AccessLog, PathParser, TrafficParser}
import org.apache.spark.sql.Row
import org.apache.spark.sql.types.{StringType, StructType}
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class ParserTest {

  // AccessLog has no referer field: that column is only logged.
  private val schema = AccessLog.schema.add("referer", StringType)

  @Test def javaPluginGivesRowsInPluginFieldOrderWithDefaults(): Unit = {
    val parser = new TrafficParser(util.Arrays.asList("level", "host", "agent", "kb"), schema)
    // A null status goes into the int field as 0, so level stays null and comes out as "";
    // Traffic has no agent field.
    assertEquals(Seq(Row("", "a.com", null, 2.0)), parser.parse(Row("a.com", null, 2048L, "/", "r")).asScala)
  }

  @Test def scalaPluginGivesARowPerOutBean(): Unit = {
    // "/a/b" splits into a and b, giving depths 1 and 2; the first segment's unset parent is
    // expected as "".
    val parser = new PathParser(Seq("depth", "segment", "parent", "agent"), schema)
    assertEquals(Seq(Row(1, "a", "", null), Row(2, "b", "a", null)), parser.parse(Row("h", 200, null, "/a/b", "r")))
  }

  @Test def pluginOnScalaParserGetsOrderOneAndAMutableConfiguration(): Unit = {
    val parser = new ScalaParser(Seq("path"), schema) {
      override def parse(row: Row): Seq[Row] =
        Seq(Row(row.get(getSchema.fieldIndex(getPluginFields.get(0))), getOrder, getConfiguration.get("tag")))
    }
    // The configuration is ScalaParser's own HashMap, so this put succeeds and parse reads "t"
    // back, beside order 1.
    parser.getConfiguration.put("tag", "t")
    assertEquals(Seq(Row("/", 1, "t")), parser.parse(Row("h", 200, 0L, "/", null)))
  }

  @Test def aValueTheSrcFieldCannotTakeIsThrown(): Unit = {
    val bad = new StructType().add("status", StringType)
    // The string "x" is fed to AccessLog's Int status field.
    assertThrows(classOf[PluginRuntimeException], () => new TrafficParser(util.Arrays.asList("host"), bad).parse(Row("x")))
    val ex = assertThrows(classOf[PluginRuntimeException], () => new PathParser(Seq("host"), bad).parse(Row("x")))
    assertTrue(ex.getCause.isInstanceOf[IllegalArgumentException])
  }
}
