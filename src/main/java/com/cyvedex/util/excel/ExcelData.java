/*
 * Holds one sheet read by ExcelPoiUtil: the header cells, and the non-blank data rows keyed by row
 * number.
 */
package com.cyvedex.util.excel;

import java.util.Map;
import java.util.Set;

/**
 * 简单表格：第一行为表头，其余行以表格行号为键、按表头列顺序的单元格文本为值
 */
public class ExcelData {
    private final String[] simpleHead;
    private final Map<Integer, String[]> simpleBody;

    public ExcelData(String[] simpleHead, Map<Integer, String[]> simpleBody) {
        this.simpleHead = simpleHead;
        this.simpleBody = simpleBody;
    }

    public String[] getSimpleHead() {
        return simpleHead;
    }

    public Set<Map.Entry<Integer, String[]>> getSimpleBody() {
        // Iteration order follows the map given to the constructor. ExcelPoiUtil passes a
        // LinkedHashMap, so rows come in sheet order.
        return simpleBody.entrySet();
    }
}
