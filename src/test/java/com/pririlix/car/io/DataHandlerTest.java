package com.pririlix.car.io;

import static org.junit.Assert.assertEquals;

import com.pririlix.car.utils.CM;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** The request signature every call carries: "_s" is MD5 over the sorted fields, path and signature left out. */
public class DataHandlerTest {

    @Test
    public void theSignatureCoversTheSortedFieldsOnly() {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", "13800000000");
        map.put("_t", "2026-12-17 10:00:00");
        map.put(CM.URL, "/user/sendcode");
        map.put("_s", "old");
        assertEquals("_t=2026-12-17 10:00:00&mobile=13800000000", DataHandler.getParamString(map));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DataHandler.encryptMD5("abc"));
    }
}
