/*
 * Reads stamp projects from YAML through NSProjectSerializationTools.INSTANCE and checks what the
 * loaded NSProject reports: stamps by text and by symbol type, the decoding config, and anti-DIY
 * answers per set of symbol types. It also checks that the reader throws an IOException instead of
 * returning a project when the version line is missing or when a stamp entry is tagged with a
 * class outside the project.
 */
package com.lorriria.ns.validating.stamp.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import java.util.EnumSet;

public class NSProjectSerializationToolsTest {

    @Test
    public void loadsAStampProjectAndRefusesAFileWithoutItsVersionLine() throws IOException {
        NSProject project = DataMatrixImages.project();
        assertNotNull(project.getStampProvider().getStamp(DataMatrixImages.TEXT));
        assertNull(project.getStampProvider().getStamp("OTHER"));
        assertEquals(1, project.getStampProvider().getStampsOfType(SymbolType.DMX).size());
        // A delta of 0 requires the minimum raster to be exactly 5.0.
        assertEquals(5.0f, project.getDecodingConfig().getMinRaster(), 0f);

        // Dropping everything up to and including the first newline removes the first line of
        // PROJECT_YAML, which is the version line the test expects to be required.
        String withoutVersion = DataMatrixImages.PROJECT_YAML.substring(DataMatrixImages.PROJECT_YAML.indexOf('\n') + 1);
        try {
            NSProjectSerializationTools.INSTANCE.read(new StringReader(withoutVersion));
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("missing version"));
        }
    }


    @Test
    public void hasAntiDiyAnswersForTheRequestedSymbolTypes() throws IOException {
        // The Data Matrix stamp of DataMatrixImages has an anti-copy area; the added QR stamp has none.
        String yaml = DataMatrixImages.PROJECT_YAML
                + "  - !<com.lorriria.ns.validating.stamp.serialization.StampConfig>\n"
                + "    name: qr\n    text: QR-1\n    symbolType: QR\n"
                + "    symbolDimensions: { width: 25, height: 25 }\n"
                + "    physicalDimensions: { width: 24.0, height: 24.0 }\n";
        // hasAntiDiy is asked for a set of symbol types, so the same project answers true for the
        // Data Matrix set and false for the QR set.
        NSProject project = NSProjectSerializationTools.INSTANCE.read(new StringReader(yaml));
        assertTrue(project.hasAntiDiy(EnumSet.of(SymbolType.DMX)));
        assertFalse(project.hasAntiDiy(EnumSet.of(SymbolType.QR)));
    }

    @Test
    public void refusesAStampOfAClassOutsideTheProject() {
        // The appended entry carries an explicit YAML tag for a JDK class; the read must fail with
        // the project's config error instead of building that object.
        String yaml = DataMatrixImages.PROJECT_YAML + "  - !<java.awt.Point> { x: 1, y: 2 }\n";
        try {
            NSProjectSerializationTools.INSTANCE.read(new StringReader(yaml));
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("NSProject config error"));
        }
    }
}
