/*
 * Bridges Spark rows and plugin beans. parse(Row) copies each schema column by position into a
 * fresh Src object through same-named declared fields, passes it to the subclass's parse(Src),
 * then reads every pluginFields name from each Out object to build one Row per result. Missing or
 * inaccessible fields are logged and skipped on input, or filled by setDefaultValue on output.
 * Other reflection errors are rethrown as PluginRuntimeException.
 */
package com.qiniu.pipeline.sdk.plugin

import java.lang.reflect.Field

import org.apache.spark.sql.Row
import org.apache.spark.sql.types.StructType

import scala.util.{Failure, Success, Try}

/**
  * 第三方解析器的抽象基类，使用 ‘EventLog’ 插件的处理逻辑与自定义的处理逻辑封装成 ‘AbstractScalaParser’，
  * 使用该抽象类去规范第三方解析器插件的开发模式
  *
  * @param pluginFields 第三方插件定义的字段信息
  * @param schema       DataFram 的 StructSchema 信息
  * @tparam Src 第一次解析 Row 定义的日志结构化Bean
  * @tparam Out 第三方 ETL 解析的日志结构化Bean
  */
abstract class AbstractScalaParser[Src, Out](pluginFields: Seq[String], schema: StructType) extends ScalaParser(pluginFields, schema) {

  /**
    * 日志原数据结构化 Class
    *
    * @return Class type
    */
  def srcClass: Class[Src]

  /**
    * 日志解析目标结构化 Class
    *
    * @return Class type
    */
  def outClass: Class[Out]

  /**
    * 第三方 ETL 解析规则
    *
    * @param src Input instance
    * @return List Output instance
    */
  def parse(src: Src): List[Out]

  /**
    * 样例类的实例化对象
    */
  private final def srcInstance: Src = srcClass.newInstance()

  final override def parse(row: Row): Seq[Row] = {

    val srcFields = schema.fieldNames
    // newInstance needs a public no-arg constructor on Src and gives a new object for each row, so
    // no state carries over between rows.
    val srcObject = srcInstance

    // 遍历
    srcFields.indices.foreach(index => {

      val name = srcFields(index)
      var field: Field = null

      Try {

        field = srcClass.getDeclaredField(name)
        field.setAccessible(true)
        // Column values are read by index, so the Row must follow schema field order; getValue
        // adapts the raw value to the field before it is set.
        field.set(srcObject, getValue(field, row.get(index)))

      } match {

        case Success(_) =>
        case Failure(ex) => ex match {
          case _: IllegalAccessException =>
            parserLog.warn(s"Access the field: $name in srcClass: ${srcClass.getCanonicalName} failed.")
          case _: NoSuchFieldException =>
            parserLog.warn(s"Set the field: $name's value in srcClass: ${srcClass.getCanonicalName} failed.")
          // Any other failure, such as a type mismatch thrown by Field.set, aborts the whole row.
          case _ =>
            throw PluginRuntimeException.create(s"Set the field: $name in srcClass: ${srcClass.getCanonicalName} failed.", ex)
        }

      }
    })

    // An empty list yields no output rows for this input row.
    val outputs: List[Out] = parse(srcObject)

    for (outInstance <- outputs) yield {

      val arr = (for (index <- pluginFields.indices) yield {

        val name = pluginFields(index)
        var field: Field = null

        Try {

          field = outClass.getDeclaredField(name)
          field.setAccessible(true)
          field.get(outInstance)

        } match {
          // A null field value is replaced by setDefaultValue, so output columns hold the defaults
          // it returns instead of nulls.
          case Success(res) => if (res != null) res else setDefaultValue(field)
          case Failure(ex) => ex match {
            case _: IllegalAccessException =>
              parserLog.warn(s"Access the field: $name in outClass: ${outClass.getCanonicalName} failed.")
              setDefaultValue(field)
            case _: NoSuchFieldException =>
              parserLog.warn(s"Get the field: $name's value in outClass: ${outClass.getCanonicalName} failed.")
              setDefaultValue(field)
            case _ =>
              throw PluginRuntimeException.create(s"Get the field: $name's value in outClass: ${outClass.getCanonicalName} failed.", ex)
          }
        }

      }).toArray[Any]

      // Output columns follow pluginFields order, one per name.
      Row.fromSeq(arr)
    }
  }
}
