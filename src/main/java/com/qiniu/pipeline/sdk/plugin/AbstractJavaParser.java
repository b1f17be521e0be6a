/*
 * Turns a generic Spark Row parser into a typed one. Each incoming Row is copied by position into
 * a new instance of the source class using reflection, then passed to the subclass's typed parse.
 * Every object that call returns is read back field by field, in plugin-field order, into a new
 * GenericRow. When a field is missing or cannot be accessed, it is logged and skipped on input, or
 * filled with a default on output. Any other reflection error becomes a PluginRuntimeException.
 */
package com.qiniu.pipeline.sdk.plugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.spark.sql.Row;
import org.apache.spark.sql.catalyst.expressions.GenericRow;
import org.apache.spark.sql.types.StructType;

/**
 * 一个输入可以对应多个输出,主要将Src类型转换为输出的Row
 */
public abstract class AbstractJavaParser<Src, Out> extends JavaParser {

    public AbstractJavaParser(List<String> pluginFields, StructType schema) {
        super(pluginFields, schema);
    }

    /**
     * 设置返回的原始类型,例如JSONObject 或者 自定义的 Java Bean
     */
    protected abstract Class<Src> srcClass();

    /**
     * 设置返回的转换类型,例如JSONObject 或者 自定义的 Java Bean
     */
    protected abstract Class<Out> outClass();

    /**
     * 对行数据进行解析转换
     *
     * @param src 待处理的源数据
     * @return List<Out> 转换后的数据
     */
    protected abstract List<Out> parse(Src src);

    /**
     * The source class needs a no-argument constructor that newInstance can call. Any failure is
     * rethrown with only the original message.
     */
    private final Src srcInstance() {
        try {
            return srcClass().newInstance();
        } catch (Exception ex) {
            throw new PluginRuntimeException(ex.getMessage());
        }
    }

    @Override
    public final List<Row> parse(Row row) {
        String[] names = getSchema().fieldNames();
        Src srcRow = srcInstance();
        // Schema names are matched to row values by index, so row.get(i) must hold the column
        // named names[i]. getValue converts that raw value for the target field.
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            Field field = null;
            try {
                field = srcClass().getDeclaredField(name);
                field.setAccessible(true);
                field.set(srcRow, getValue(field, row.get(i)));
            } catch (NoSuchFieldException ex) {
                // A schema column with no matching field in srcClass only logs a warning, and that
                // field keeps its constructed value.
                parserLog().warn(String.format("Set the field: %s's value in srcClass: %s failed.", name, srcClass().getCanonicalName()));
            } catch (IllegalAccessException ex) {
                parserLog().warn(String.format("Access the field: %s in srcClass: %s failed.", name, srcClass().getCanonicalName()));
            } catch (Exception ex) {
                throw new PluginRuntimeException(String.format("Set the field: %s in srcClass: %s failed, and the error is: %s.", name, srcClass().getCanonicalName(), ex.getMessage()));
            }
        }
        // One input may give zero, one or several outputs; an empty list yields no rows.
        List<Out> outputs = parse(srcRow);
        List<Row> results = new ArrayList<>();
        for (Out out : outputs) {
            List<String> pluginFields = getPluginFields();
            Object[] array = new Object[pluginFields.size()];
            // Output columns follow getPluginFields order. For example, fields [a, b] with out.b
            // null give [out.a, default for b].
            for (int i = 0; i < pluginFields.size(); i++) {
                String name = pluginFields.get(i);
                Field field = null;
                try {
                    field = outClass().getDeclaredField(name);
                    field.setAccessible(true);
                    Object value = field.get(out);
                    if (value == null) {
                        array[i] = setDefaultValue(field);
                    } else {
                        array[i] = value;
                    }
                } catch (IllegalAccessException ex) {
                    array[i] = setDefaultValue(field);
                    parserLog().warn(String.format("Access the field: %s in outClass: %s failed.", name, outClass().getCanonicalName()));
                } catch (NoSuchFieldException ex) {
                    array[i] = setDefaultValue(field);
                    parserLog().warn(String.format("Get the field: %s's value in outClass: %s failed.", name, outClass().getCanonicalName()));
                } catch (Exception ex) {
                    throw new PluginRuntimeException(String.format("Get the field: %s in outClass: %s failed, and the error is: %s.", name, outClass().getCanonicalName(), ex.getMessage()));
                }
            }
            results.add(new GenericRow(array));
        }
        return results;
    }
}
