/*
 * Turns an uploaded spreadsheet into ExcelData. The first row of the first sheet becomes the
 * header, and each later row is read as text for the same number of columns. Rows whose cells are
 * all empty are dropped.
 */
package com.cyvedex.util.excel;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.web.multipart.MultipartFile;

public class ExcelPoiUtil {

    /** 读取上传的 .xls/.xlsx 的第一个工作表，空行跳过，读完关闭输入流 */
    public static ExcelData getSimpleExcelDataAndCloseInputStream(MultipartFile file) throws Exception {
        // DataFormatter renders each cell as its displayed text, so numbers and dates come back as
        // strings.
        DataFormatter formatter = new DataFormatter();
        try (InputStream in = file.getInputStream(); Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheetAt(0);
            Row headRow = sheet.getRow(sheet.getFirstRowNum());
            // getLastCellNum is -1 for a row without cells, so max keeps the width at zero. A
            // missing header row also gives zero columns, and the loop below never touches it.
            String[] head = new String[headRow == null ? 0 : Math.max(0, headRow.getLastCellNum())];
            for (int i = 0; i < head.length; i++) {
                head[i] = formatter.formatCellValue(headRow.getCell(i)).trim();
            }
            Map<Integer, String[]> body = new LinkedHashMap<>();
            for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                // Rows never created in the sheet are skipped.
                if (row == null) {
                    continue;
                }
                // Cells beyond the header width are ignored, and missing cells become empty
                // strings.
                String[] cells = new String[head.length];
                boolean blank = true;
                for (int i = 0; i < head.length; i++) {
                    cells[i] = formatter.formatCellValue(row.getCell(i)).trim();
                    blank = blank && StringUtils.isEmpty(cells[i]);
                }
                if (!blank) {
                    // Keys are 1-based sheet row numbers. With the header on index 0, the first
                    // data row (r = 1) is stored under 2.
                    body.put(r + 1, cells);
                }
            }
            return new ExcelData(head, body);
        }
    }
}
