/*
 * Checks the exact text f.a gives for a bean holding every field kind (primitives, list, set, map
 * of lists, nested bean, int array, enum, date), and that e.a turns that text back into an equal
 * bean.
 */
package com.alipay.a.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class JsonMapperTest {
    public static class Bean {
        public String name;
        public int count;
        public long total;
        public List<String> tags;
        public Set<Integer> ids;
        public Map<String, List<Long>> scores;
        public Bean child;
        public int[] codes;
        public RetentionPolicy policy;
        public Date when;

        @Override
        public boolean equals(Object o) {
            Bean b = (Bean) o;
            return Objects.equals(name, b.name) && count == b.count && total == b.total && Objects.equals(tags, b.tags)
                    && Objects.equals(ids, b.ids) && Objects.equals(scores, b.scores) && Objects.equals(child, b.child)
                    && Arrays.equals(codes, b.codes) && policy == b.policy && Objects.equals(when, b.when);
        }

        @Override
        public int hashCode() {
            // Equal beans always have equal count, so hashing on count alone keeps the equals and
            // hashCode contract.
            return count;
        }
    }

    @Test
    public void writesABeanAndReadsItBack() throws Exception {
        Bean bean = new Bean();
        bean.name = "a";
        bean.count = 2;
        // This is 2^53 + 1, the smallest positive long a double cannot hold exactly, so the value
        // must be carried as an integer to survive the round trip.
        bean.total = 9007199254740993L;
        bean.tags = Arrays.asList("x", "[y]");
        // The text expects insertion order 3, 1, so the set's order must not be re-sorted.
        bean.ids = new LinkedHashSet<>(Arrays.asList(3, 1));
        bean.scores = new TreeMap<>(Collections.singletonMap("k", Arrays.asList(5L, 6L)));
        bean.child = new Bean();
        bean.child.name = "c";
        bean.codes = new int[]{7};
        bean.policy = RetentionPolicy.CLASS;
        bean.when = new Date(1000L);

        // The enum is expected as its name, CLASS, and the date as its millisecond value, 1000.
        String json = f.a(bean);
        // fields by name, nulls left out
        assertEquals("{\"child\":{\"count\":0,\"name\":\"c\",\"total\":0},\"codes\":[7],\"count\":2,\"ids\":[3,1],"
                + "\"name\":\"a\",\"policy\":\"CLASS\",\"scores\":{\"k\":[5,6]},\"tags\":[\"x\",\"[y]\"],"
                + "\"total\":9007199254740993,\"when\":1000}", json);
        // This equality goes through Bean.equals, so the nested child, the int array and the enum
        // must also come back intact.
        assertEquals(bean, e.a(json, Bean.class));
    }
}
