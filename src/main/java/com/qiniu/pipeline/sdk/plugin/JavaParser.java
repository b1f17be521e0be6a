package com.qiniu.pipeline.sdk.plugin;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.spark.sql.Row;
import org.apache.spark.sql.types.StructType;

/***
 * spark plugin parser
 */
public abstract class JavaParser extends Parser {

    /**
     * @param order parser order
     * @param pluginFields parser fields of spark row
     * @param schema spark row field types
     * @param configuration parser configuration
     */
    public JavaParser(Integer order, List<String> pluginFields, StructType schema, Map<String, Serializable> configuration) {
        super(order, pluginFields, schema, configuration);
    }

    /**
     * @param pluginFields parser fields of spark row
     * @param schema spark row field types
     */
    public JavaParser(List<String> pluginFields, StructType schema) {
        // Defaults the order to 1 and starts with an empty, mutable configuration map, so a plugin
        // built from fields and schema alone has no configuration entries.
        this(1, pluginFields, schema, new HashMap<String, Serializable>());
    }

    /**
     * Marked final so subclasses cannot change the plugin fields or schema that the base Parser
     * holds; they only supply parse.
     */
    @Override
    public final List<String> getPluginFields() {
        return super.getPluginFields();
    }

    @Override
    public final StructType getSchema() {
        return super.getSchema();
    }

    /**
     * @param row input spark row
     * @return parsed spark rows
     */
    @Override
    public abstract List<Row> parse(Row row);
}
