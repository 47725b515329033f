package com.lorriria.ns.validating.stamp.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorriria.ns.code2d.SymbolType;
import com.lorriria.ns.validating.DataMatrixImages;
import com.lorriria.ns.validating.stamp.NSProject;

import org.junit.Test;

import java.io.IOException;
import java.io.StringReader;

public class NSProjectSerializationToolsTest {

    @Test
    public void loadsAStampProjectAndRefusesAFileWithoutItsVersionLine() throws IOException {
        NSProject project = DataMatrixImages.project();
        // Stamps are looked up by their text; an unknown text gives null.
        assertNotNull(project.getStampProvider().getStamp(DataMatrixImages.TEXT));
        assertNull(project.getStampProvider().getStamp("OTHER"));
        assertEquals(1, project.getStampProvider().getStampsOfType(SymbolType.DMX).size());
        // This is the minRaster of 5.0 from PROJECT_YAML.
        assertEquals(5.0f, project.getDecodingConfig().getMinRaster(), 0f);

        // Drops everything up to the first line break, which is the "# NSProjectSerialization_V1"
        // line.
        String withoutVersion = DataMatrixImages.PROJECT_YAML.substring(DataMatrixImages.PROJECT_YAML.indexOf('\n') + 1);
        try {
            NSProjectSerializationTools.INSTANCE.read(new StringReader(withoutVersion));
            // Reading a file without that line must throw.
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("missing version"));
        }
    }
}
