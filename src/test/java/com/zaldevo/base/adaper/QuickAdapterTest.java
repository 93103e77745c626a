/*
 * Checks QuickAdapter through a ListView in a Robolectric Activity. The anonymous subclass's
 * convert writes "position:item" into the text1 view of simple_list_item_1. The test then checks
 * the row count, the bound text, replacement of the items by clear and addAll, and that a
 * passed-in row is returned and bound again.
 */
package com.zaldevo.base.adaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** QuickAdapter binds each row through convert, with the row's position, and reuses rows. */
@RunWith(RobolectricTestRunner.class)
public class QuickAdapterTest {

    @Test
    public void bindsRowsThroughConvert() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuickAdapter<String> adapter = new QuickAdapter<String>(activity, android.R.layout.simple_list_item_1) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(android.R.id.text1, helper.getPosition() + ":" + item);
            }
        };
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        adapter.addAll(Arrays.asList("notice", "course"));
        // The count is read through the ListView, so it reflects what the adapter reports for two
        // items.
        assertEquals(2, list.getCount());

        // A null convertView makes the adapter inflate a new row; position 1 binds "1:course".
        View row = adapter.getView(1, null, list);
        assertEquals("1:course", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());

        // Page 1 again: the rows are replaced, and a recycled row is bound to its new item.
        adapter.clear();
        adapter.addAll(Arrays.asList("score"));
        // Passing the old row as convertView returns that same object, now bound to position 0
        // with "0:score".
        View reused = adapter.getView(0, row, list);
        assertSame(row, reused);
        assertEquals("0:score", ((TextView) reused.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(Arrays.asList("score"), adapter.getAdapterList());
    }
}
