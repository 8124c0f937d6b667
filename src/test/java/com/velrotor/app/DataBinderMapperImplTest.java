/*
 * Checks under Robolectric that DataBindingUtil resolves BR ids through the app's generated mapper
 * chain, and what the app mapper gives for an unknown layout tag.
 */
package com.velrotor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {

    @Test
    public void dataBindingUtilFindsTheAppsBrNames() {
        assertEquals("handsupViewModel", DataBindingUtil.convertBrIdToString(5));
        assertNull(DataBindingUtil.convertBrIdToString(10));
    }

    @Test
    public void unknownTagsHaveNoLayoutAndTheBaseAdaptersAreCollected() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        assertEquals(0, mapper.getLayoutId("layout/unknown_0"));
        // The first mapper the app's mapper depends on is expected to be the base-adapters mapper,
        // whose BR id 0 is "_all".
        DataBinderMapper adapters = mapper.collectDependencies().get(0);
        assertEquals(androidx.databinding.library.baseAdapters.DataBinderMapperImpl.class, adapters.getClass());
        assertEquals("_all", adapters.convertBrIdToString(0));
    }
}
