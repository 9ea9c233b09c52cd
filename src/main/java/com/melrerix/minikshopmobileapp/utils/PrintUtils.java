/*
 * Turns a receipt described by a React Native map into printer output, by two routes that read the
 * same keys. print drives a PrinterInstance with style calls and its Table helper. printTpe builds
 * every line as plain text padded to a 32-column width and sends it to a PrinterModule. Both emit,
 * in this order: the document number, shop name, address, phone, cashier, date and customer,
 * optional mode, transaction and type lines, one row per product, the total and a closing thanks
 * line. formatString and formatCenteredString pass text through UTF-8, and formatProduct lays out
 * one product row for printTpe.
 */
package com.melrerix.minikshopmobileapp.utils;

import com.android.print.sdk.PrinterInstance;
import com.android.print.sdk.Table;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.melrerix.tpe.PrinterModule;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class PrintUtils {

    /**
     * Expects the keys products, mode, transaction and type to be present, because they are
     * dereferenced directly. Ends with cutPaper, so one call produces one finished receipt.
     */
    public static void print (PrinterInstance printerInstance, ReadableMap data) {
        printerInstance.init();
        printerInstance.setCharacterMultiple(0, 0);
        printerInstance.printText("\n\n");
        String titleCashier = data.hasKey("titleCashier") ? data.getString("titleCashier") : null;
        String titleCustomer = data.hasKey("titleCustomer") ? data.getString("titleCustomer") : null;
        String thanks = data.hasKey("thanks") ? data.getString("thanks") : null;
        String created = data.hasKey("created") ? data.getString("created") : null;
        String titleMode = data.hasKey("titleMode") ? data.getString("titleMode") : null;
        String titleTransaction = data.hasKey("titleTransaction") ? data.getString("titleTransaction") : null;
        String titleType = data.hasKey("titleType") ? data.getString("titleType") : null;
        String date = data.hasKey("date") ? data.getString("date") : null;
        String society = data.hasKey("society") ? data.getString("society") : null;
        String address = data.hasKey("address") ? data.getString("address") : null;
        String phone = data.hasKey("phone") ? data.getString("phone") : null;
        String cashier = data.hasKey("cashier") ? data.getString("cashier") : null;
        String customer = data.hasKey("customer") ? data.getString("customer") : null;
        String amount = data.hasKey("amount") ? data.getString("amount") : null;
        String currency = data.hasKey("currency") ? data.getString("currency") : null;
        String number = data.hasKey("number") ? data.getString("number") : null;
        String mode = data.hasKey("mode") ? data.getString("mode") : null;
        String transaction = data.hasKey("transaction") ? data.getString("transaction") : null;
        String type = data.hasKey("type") ? data.getString("type") : null;
        ReadableArray products = data.hasKey("products") ? data.getArray("products") : null;

        //Add commercial document's number
        printerInstance.setPrinter(13, 1);
        // Concatenation turns a missing number into the text "null" here, while society, address
        // and the titles go through formatString and so need a value.
        printerInstance.printText(number+"\n\n");

        //Add commercial name
        printerInstance.setPrintModel(true, false, false, false);
        printerInstance.printText(formatString(society)+"\n");

        //Add info
        printerInstance.setPrintModel(false, false, false, false);
        printerInstance.printText(formatString(address)+"\n");
        printerInstance.printText(phone+"\n");

        //Add sales info
        printerInstance.printText(formatString(titleCashier)+": "+cashier+"\n");
        printerInstance.printText(formatString(created)+": "+date+"\n");
        printerInstance.printText(formatString(titleCustomer)+": "+formatString(customer)+"\n\n");

        //Add transaction info
        if (!mode.equals("null")) {
            printerInstance.printText(formatString(titleMode)+": "+mode+"\n");
        }
        if (!transaction.equals("null")) {
            printerInstance.printText(formatString(titleTransaction)+": "+transaction+"\n");
        }
        if (!type.equals("null")) {
            printerInstance.printText(formatString(titleType)+": "+type+"\n");
        }

        //Add products
        Table tableProducts = new Table(" , , ", ",", new int[] { 14, 6, 12 });
        tableProducts.setColumnAlignRight(true);
        printerInstance.printText("\n");
        for (int i = 0; i < products.size(); i++) {
            ReadableMap map = products.getMap(i);
            String name = map.getString("name");
            tableProducts.addRow(name + "," + map.getInt("quantity") + "x ," + map.getString("price") + " " + currency + "\n");
        }
        printerInstance.printTable(tableProducts);

        //Add total
        printerInstance.setPrintModel(true, false, false, false);
        printerInstance.setPrinter(13, 2);
        // Two columns of 14 and 20 characters put "Total: " on the left and the amount with its
        // currency in the wider right column, printed with the style set by the two calls above.
        Table tableTotal = new Table(" , ", ",", new int[] { 14, 20 });
        tableTotal.addRow("Total: ," + amount + " " + currency);
        printerInstance.printTable(tableTotal);

        //Add thanks
        printerInstance.setPrintModel(false, false, false, false);
        printerInstance.setPrinter(13, 1);
        printerInstance.printText("\n");
        printerInstance.printText(formatString(thanks));
        // Blank lines are fed after the thanks text so it is followed by empty paper before the
        // cut.
        printerInstance.printText("\n\n\n\n");
        printerInstance.setPrinter(1, 2);
        printerInstance.cutPaper();
    }

    /**
     * Reads the same keys under the same presence rules as print. The product, total and thanks
     * lines are built as text for a 32-column line, and printStart is called last, after every
     * line has been sent.
     */
    public static void printTpe (PrinterModule printerModule, ReadableMap data) {
        String titleCashier = data.hasKey("titleCashier") ? data.getString("titleCashier") : null;
        String titleCustomer = data.hasKey("titleCustomer") ? data.getString("titleCustomer") : null;
        String thanks = data.hasKey("thanks") ? data.getString("thanks") : null;
        String created = data.hasKey("created") ? data.getString("created") : null;
        String titleMode = data.hasKey("titleMode") ? data.getString("titleMode") : null;
        String titleTransaction = data.hasKey("titleTransaction") ? data.getString("titleTransaction") : null;
        String titleType = data.hasKey("titleType") ? data.getString("titleType") : null;
        String date = data.hasKey("date") ? data.getString("date") : null;
        String society = data.hasKey("society") ? data.getString("society") : null;
        String address = data.hasKey("address") ? data.getString("address") : null;
        String phone = data.hasKey("phone") ? data.getString("phone") : null;
        String cashier = data.hasKey("cashier") ? data.getString("cashier") : null;
        String customer = data.hasKey("customer") ? data.getString("customer") : null;
        String amount = data.hasKey("amount") ? data.getString("amount") : null;
        String currency = data.hasKey("currency") ? data.getString("currency") : null;
        String number = data.hasKey("number") ? data.getString("number") : null;
        String mode = data.hasKey("mode") ? data.getString("mode") : null;
        String transaction = data.hasKey("transaction") ? data.getString("transaction") : null;
        String type = data.hasKey("type") ? data.getString("type") : null;

        ReadableArray products = data.hasKey("products") ? data.getArray("products") : null;

        printerModule.printString("\n\n");

        //Add commercial document's number
        printerModule.printString(formatCenteredString(number)+"\n\n");

        //Add commercial name
        printerModule.printString(formatCenteredString(society)+"\n");

        //Add info
        printerModule.printString(formatCenteredString(address)+"\n");
        printerModule.printString(formatCenteredString(phone)+"\n");

        //Add sales info
        printerModule.printString("\n");
        // Unlike print, each label and value are joined before formatString, so a missing title or
        // value prints as the text "null" rather than reaching the encoder.
        printerModule.printString(formatString(titleCashier+": "+cashier)+"\n");
        printerModule.printString(formatString(created+": "+date)+"\n");
        printerModule.printString(formatString(titleCustomer+": "+customer)+"\n\n");

        //Add transaction info
        if (!mode.equals("null")) {
            // Mode stays left-aligned, while the transaction and type lines below are centered.
            printerModule.printString(formatString(titleMode+": "+mode)+"\n");
        }
        if (!transaction.equals("null")) {
            printerModule.printString(formatCenteredString(titleTransaction+": "+transaction)+"\n");
        }
        if (!type.equals("null")) {
            printerModule.printString(formatCenteredString(titleType+": "+type)+"\n");
        }

        //Add products
        printerModule.printString("\n");
        // Each product becomes one or more 32-column rows from formatProduct, each row ending in a
        // newline.
        for (int i = 0; i < products.size(); i++) {
            ReadableMap map = products.getMap(i);
            printerModule.printString(formatProduct(map, currency));
        }

        //Add total
        printerModule.printString(formatCenteredString("Total: "+amount+" "+currency));
        printerModule.printString("\n");

        //Add thanks
        printerModule.printString(formatCenteredString(thanks)+"\n");
        printerModule.printString("\n\n\n\n\n\n\n\n");
        printerModule.printStart();
    }

    /**
     * Encodes to UTF-8 and decodes back. For well-formed text the result equals the input, while
     * unpaired surrogates come back replaced.
     */
    public static String formatString( String content ) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(content);
        return StandardCharsets.UTF_8.decode(buffer).toString();
    }

    /**
     * Pads with spaces on the left. For "SHOP" (4 characters), the width is (32 - 4) / 2 + 4 = 18,
     * so "%18s" adds 14 spaces. For 33 or more characters the width equals the length, so nothing
     * is added and the text runs past 32 columns.
     */
    public static String formatCenteredString( String content ) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(content);
        String utf8Content = StandardCharsets.UTF_8.decode(buffer).toString();
        // Left-pad so the text sits in the middle of a 32-column line
        return String.format("%" + ((32 - utf8Content.length()) / 2 + utf8Content.length()) + "s", utf8Content);
    }

    /**
     * Puts the name on the left and "quantity x price currency" on the right of each 32-column
     * row. Both texts wrap in 15-character chunks and are paired row by row.
     */
    private static String formatProduct( ReadableMap map, String currency ) {
        String productName = map.getString("name");
        String qtyAndPrice = map.getInt("quantity") + " x " + map.getString("price") + " " + currency;
        // The lookbehind on \G splits after every 15th character. For example, "Chocolate bar
        // extra dark" (24 characters) gives "Chocolate bar e" and "xtra dark". An empty name still
        // yields one empty chunk.
        String[] productLines = productName.split("(?<=\\G.{15})");
        String[] qtyAndPriceLines = qtyAndPrice.split("(?<=\\G.{15})");
        StringBuilder formattedPrint = new StringBuilder();

        // Paired rows are written for the shorter list, then the leftover chunks of the longer
        // list get rows of their own.
        if (productLines.length > qtyAndPriceLines.length) {
            // More productLines than qtyAndPriceLines
            for (int i = 0; i < qtyAndPriceLines.length; i++) {
                formattedPrint.append(productLines[i]);
                // Both chunks are at most 15 characters, so at least 2 spaces separate them. For
                // example, a 15-character name and "2 x 3.50 EUR" (12 characters) get 5 spaces.
                formattedPrint.append(" ".repeat(32 - productLines[i].length() - qtyAndPriceLines[i].length()));
                formattedPrint.append(qtyAndPriceLines[i]);
                formattedPrint.append("\n");
            }
            for (int i = qtyAndPriceLines.length; i < productLines.length; i++) {
                formattedPrint.append(productLines[i]);
                // Leftover name chunks are padded on the right, so every row is 32 characters
                // wide.
                formattedPrint.append(" ".repeat(32 - productLines[i].length()));
                formattedPrint.append("\n");
            }
        }
        else {
            // At least as many qtyAndPriceLines as productLines
            for (int i = 0; i < productLines.length; i++) {
                formattedPrint.append(productLines[i]);
                formattedPrint.append(" ".repeat(32 - productLines[i].length() - qtyAndPriceLines[i].length()));
                formattedPrint.append(qtyAndPriceLines[i]);
                formattedPrint.append("\n");
            }
            for (int i = productLines.length; i < qtyAndPriceLines.length; i++) {
                // Leftover quantity and price chunks are padded on the left, so they stay
                // right-aligned under the first row.
                formattedPrint.append(" ".repeat(32 - qtyAndPriceLines[i].length()));
                formattedPrint.append(qtyAndPriceLines[i]);
                formattedPrint.append("\n");
            }
        }

        return  formattedPrint.toString();
    }

}
