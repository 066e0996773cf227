/*
 * Feeds a page XML to getPages and checks the name map and the private source and media lists it
 * builds. A later item with a repeated name replaces the earlier one in the map, but both stay in
 * the lists. An item with neither number is left out entirely.
 */
package com.eltenix.source;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PageListRulesTest {
    /**
     * Reads a private LinkedList<Page> field by reflection and reduces it to package names, so the
     * test can compare list order.
     */
    @SuppressWarnings("unchecked")
    private static List<String> packages(SourceMgr mgr, String field) throws Exception {
        Field f = SourceMgr.class.getDeclaredField(field);
        f.setAccessible(true);
        return ((LinkedList<Page>) f.get(mgr)).stream().map(Page::getPackageName).collect(Collectors.toList());
    }

    private static void clear(SourceMgr mgr, String field) throws Exception {
        Field f = SourceMgr.class.getDeclaredField(field);
        f.setAccessible(true);
        ((LinkedList<?>) f.get(mgr)).clear();
    }

    @Test
    public void positionsDuplicatesAndItemsWithoutNumbers() throws Exception {
        File xml = File.createTempFile("pages", ".xml");
        Files.writeString(xml.toPath(), "<list>"
                + "<item name='b' isSrc='2' isMedia='1' package='pb' activity='B'/>"
                + "<item name='a' isSrc='1' isMedia='0' package='pa' activity='A'/>"
                + "<item name='c' package='pc' activity='C'/>"
                + "<item name='a' isSrc='3' isMedia='2' package='pa2' activity='A2'/>"
                + "<item name='d' isSrc='0' isMedia='3' package='pd' activity='D'/>"
                + "</list>");
        SourceMgr mgr = new SourceMgr(RuntimeEnvironment.getApplication(), null);
        // The two lists are emptied first so that only entries from this file are compared.
        clear(mgr, "mListSource");
        clear(mgr, "mListMedia");
        Map<String, Page> pages = mgr.getPages(xml.getPath());
        // Item c, with no isSrc or isMedia, is absent, while d with isSrc 0 is kept. Keys come out
        // in name order, not file order.
        assertEquals(List.of("a", "b", "d"), List.copyOf(pages.keySet()));
        assertEquals("pa2", pages.get("a").getPackageName());
        // Ordered by isSrc 1, 2, 3. Item d is excluded because its isSrc is 0, and pa stays even
        // though pa2 replaced it in the map.
        assertEquals(List.of("pa", "pb", "pa2"), packages(mgr, "mListSource"));
        // Ordered by isMedia 1, 2, 3. Item pa is excluded because its isMedia is 0.
        assertEquals(List.of("pb", "pa2", "pd"), packages(mgr, "mListMedia"));
    }
}
