/*
 * Refines the per-module sampling positions of a decoded grid by aligning isolated dark or light
 * modules with the image, then smooths the corrections. The constructor builds one node per module
 * from the report's interleaved coordinates. It derives column and row step vectors from three
 * corner nodes, runs refineNode on every node and only then runs averageNeighbours on every node.
 * toCoordinates turns the averaged offsets, which are in module units, back into pixel positions
 * using the same step vectors. Nodes marked as mismatched are never refined themselves but still
 * receive averaged offsets from their neighbours.
 */
package com.lorriria.ns.validating.grid;

import com.lorriria.ns.geometry.IntRectangle;
import com.lorriria.ns.image.BinaryImage;
import com.lorriria.ns.image.MonochromeImage;
import com.lorriria.ns.reports.DecodingReport;

final class GridRefiner {
    /**
     * Both radii are in module units because each search offset is multiplied by a step vector: ±1
     * module along the search axis and ±0.3 across it.
     */
    private float searchRadius = 1.0F;

    private float crossRadius = 0.3F;
    private int width;
    private int height;
    private MonochromeImage image;
    private IntRectangle rectangle;
    private int imageWidth;
    private int imageHeight;
    private GridNode[] nodes;
    private float colStepX;
    private float colStepY;
    private float rowStepX;
    private float rowStepY;

    public GridRefiner(BinaryImage pattern, DecodingReport report, IntRectangle mask, MonochromeImage image, int oversample) {
        this.width = pattern.getWidth();
        this.height = pattern.getHeight();
        this.image = image;
        this.rectangle = mask;

        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();

        BinaryImage matrix = report.getReadMatrix();
        float[] coordinates = report.getLinearSamplingCoordinates();
        // Nodes are stored row-major, index = gridY * width + gridX, with coordinates read as x,y
        // pairs in the same order.
        this.nodes = new GridNode[this.width * this.height];

        int coordinateIndex = 0;
        for (int module = 0; module < this.nodes.length; module++) {
            try {
                float x = coordinates[(coordinateIndex++)];
                float y = coordinates[(coordinateIndex++)];
                int gridX = module % this.width;
                int gridY = module / this.width;
                boolean outerBlack = pattern.isBlack(gridX, gridY);
                boolean matrixBlack = matrix.isBlack(gridX, gridY);
                GridNode node = new GridNode(gridX, gridY, x, y, matrixBlack, outerBlack);
                // Modules inside the mask rectangle are marked mismatched so they are never
                // refined.
                if (this.rectangle.isInside(node.gridX, node.gridY)) {
                    node.mismatch = true;
                }
                this.nodes[module] = node;
            } catch (Exception e) {
                // Modules without usable coordinates are excluded from refinement
                this.nodes[module] = new GridNode(module % this.width, module / this.width, 0.0F, 0.0F, false, false);

                this.nodes[module].mismatch = true;
            }
        }

        GridNode topLeftCorner = nodeAt(0, 0);
        GridNode topRightCorner = nodeAt(this.width - 1, 0);

        // The steps are the pixel displacements per column and per row; width and height must be
        // at least 2 for them to be finite. For example, corners (0,0) and (90,0) with width 10
        // give colStep (10,0).
        this.colStepX = ((topRightCorner.x - topLeftCorner.x) / (this.width - 1));
        this.colStepY = ((topRightCorner.y - topLeftCorner.y) / (this.width - 1));

        GridNode bottomLeftCorner = nodeAt(0, this.height - 1);

        this.rowStepX = ((bottomLeftCorner.x - topLeftCorner.x) / (this.height - 1));
        this.rowStepY = ((bottomLeftCorner.y - topLeftCorner.y) / (this.height - 1));

        for (int node = 0; node < this.nodes.length; node++) {
            refineNode(this.nodes[node]);
        }

        // Averaging runs as a separate pass so every node sees the final offsets of all its
        // neighbours; it reads offsetX and offsetY, never avgOffset.
        for (int node = 0; node < this.nodes.length; node++) {
            averageNeighbours(this.nodes[node], 5);
        }
    }

    private GridNode nodeAt(int x, int y) {
        return this.nodes[(y * this.width + x)];
    }

    /**
     * Shifts along the column direction, then along the row direction, are searched independently,
     * each only for a node that differs in colour from both neighbours on that axis and has no
     * mismatched neighbour there.
     */
    private void refineNode(GridNode node) {
        if (node.mismatch) {
            return;
        }
        int index = node.gridY * this.width + node.gridX;

        if (((node.gridX <= 0) || (!this.nodes[(index - 1)].mismatch)) && ((node.gridX >= this.width - 1) || (!this.nodes[(index + 1)].mismatch))) {
            boolean hasGradient = false;
            if (node.gridX == 0) {
                // On an edge column only a black module beside a white one qualifies.
                hasGradient = (node.black) && (!this.nodes[(index + 1)].black);
            } else if (node.gridX == this.width - 1) {
                hasGradient = (node.black) && (!this.nodes[(index - 1)].black);
            } else {
                hasGradient = (node.black != this.nodes[(index - 1)].black) && (node.black != this.nodes[(index + 1)].black);
            }
            if (hasGradient) {
                float maxOffset = 0.5F;
                float bestOffset = 0.0F;
                float minerror = 1000000.0F;

                // Tries offsets from -0.5 to 0.5 module in 0.01 steps and keeps the one with the
                // smallest weighted sum.
                for (float offset = -maxOffset; offset <= maxOffset; offset += 0.01F) {
                    float cx = node.x + this.colStepX * offset;
                    float cy = node.y + this.colStepY * offset;

                    float error = 0.0F;
                    for (float yrow = -this.searchRadius; yrow <= this.searchRadius; yrow += 0.05F) {
                        for (float xcol = -this.crossRadius; xcol <= this.crossRadius; xcol += 0.05F) {
                            int px = (int) (cx + this.colStepX * yrow + this.rowStepX * xcol);
                            int py = (int) (cy + this.colStepY * yrow + this.rowStepY * xcol);

                            if ((px >= 0) && (px < this.imageWidth) && (py >= 0) && (py < this.imageHeight)) {
                                int value = this.image.getValue(px, py);
                                if (!node.black) {
                                    // White modules are inverted, so minimising the sum seeks the
                                    // darkest band for black nodes and the brightest for white
                                    // ones.
                                    value = 255 - value;
                                }
                                // The weight falls linearly from 1 at the band centre to 0 at
                                // ±searchRadius, so pixels near the candidate position dominate.
                                error += value * (this.searchRadius - Math.abs(yrow));
                            }
                        }
                    }
                    if (error < minerror) {
                        bestOffset = offset;
                        minerror = error;
                    }
                }
                // The best offset is stored in module units and is applied through
                // colStepX/colStepY only in toCoordinates.
                node.offsetX = bestOffset;
                node.refined = true;
            }
        }

        index = node.gridY * this.width + node.gridX;

        // Same search along the row direction, using rowStep for movement and colStep for the band
        // width.
        if (((node.gridY <= 0) || (!this.nodes[(index - this.width)].mismatch)) && ((node.gridY >= this.height - 1) || (!this.nodes[(index + this.width)].mismatch))) {
            boolean hasGradient = false;
            if (node.gridY == 0) {
                hasGradient = (node.black) && (!this.nodes[(index + this.width)].black);
            } else if (node.gridY == this.height - 1) {
                hasGradient = (node.black) && (!this.nodes[(index - this.width)].black);
            } else {
                hasGradient = (node.black != this.nodes[(index - this.width)].black) && (node.black != this.nodes[(index + this.width)].black);
            }
            if (hasGradient) {
                float maxOffset = 0.5F;
                float bestOffset = 0.0F;
                float minerror = 1000000.0F;
                for (float offset = -maxOffset; offset <= maxOffset; offset += 0.01F) {
                    float cx = node.x + this.rowStepX * offset;
                    float cy = node.y + this.rowStepY * offset;

                    float error = 0.0F;
                    for (float yrow = -this.searchRadius; yrow <= this.searchRadius; yrow += 0.05F) {
                        for (float xcol = -this.crossRadius; xcol <= this.crossRadius; xcol += 0.05F) {
                            int px = (int) (cx + this.rowStepX * yrow + this.colStepX * xcol);
                            int py = (int) (cy + this.rowStepY * yrow + this.colStepY * xcol);

                            if ((px >= 0) && (px < this.imageWidth) && (py >= 0) && (py < this.imageHeight)) {
                                int value = this.image.getValue(px, py);
                                if (!node.black) {
                                    value = 255 - value;
                                }
                                error += value * (this.searchRadius - Math.abs(yrow));
                            }
                        }
                    }
                    if (error < minerror) {
                        bestOffset = offset;
                        minerror = error;
                    }
                }

                node.offsetY = bestOffset;
                // The averaged flag marks that offsetY holds a vertical search result;
                // averageNeighbours uses it to choose which offsets to average.
                node.averaged = true;
            }
        }
    }

    /**
     * Averages over grid neighbours within a disc of the given radius (dx²+dy² ≤ region²), the
     * node itself included; horizontal and vertical offsets are averaged separately over the nodes
     * that have each one. A node with no refined neighbour keeps an average offset of 0 and so
     * keeps its original position.
     */
    private void averageNeighbours(GridNode node, int region) {
        float sumoffx = 0.0F;
        float sumoffy = 0.0F;
        float weigx = 0.0F;
        float weigy = 0.0F;
        int gridY;
        int gridX;
        for (int neighbourY = -region; neighbourY <= region; neighbourY++) {
            for (int neighbourX = -region; neighbourX <= region; neighbourX++) {
                if (neighbourY * neighbourY + neighbourX * neighbourX <= region * region) {
                    gridX = node.gridX + neighbourX;
                    gridY = node.gridY + neighbourY;
                    if ((gridX < 0) || (gridX >= this.width) || (gridY < 0) || (gridY >= this.height)) {
                        continue;
                    }
                    GridNode neighbour = this.nodes[(gridY * this.width + gridX)];
                    if (neighbour.refined) {
                        sumoffx += neighbour.offsetX;
                        weigx++;
                    }
                    if (neighbour.averaged) {
                        sumoffy += neighbour.offsetY;
                        weigy++;
                    }
                }
            }
        }
        if (weigx > 0.0F) {
            node.avgOffsetX = (sumoffx / weigx);
        }
        if (weigy > 0.0F) {
            node.avgOffsetY = (sumoffy / weigy);
        }
    }

    /**
     * Each output point is the original position plus avgOffsetX column steps and avgOffsetY row
     * steps; with colStep (10,0), rowStep (0,10) and avgOffsetX 0.2, x moves by 2 pixels.
     */
    public final float[] toCoordinates() {
        float[] data = new float[this.nodes.length << 1];
        int dataIndex = 0;
        for (int index = 0; index < this.nodes.length; index++) {
            float dX = this.colStepX;
            float dY = this.rowStepX;

            data[(dataIndex++)] = (this.nodes[index].x + this.nodes[index].avgOffsetX * dX + this.nodes[index].avgOffsetY * dY);
            dX = this.colStepY;
            dY = this.rowStepY;

            data[(dataIndex++)] = (this.nodes[index].y + this.nodes[index].avgOffsetX * dX + this.nodes[index].avgOffsetY * dY);
        }
        return data;
    }

    static final class GridNode {
        int gridX;
        int gridY;
        public float x;
        public float y;
        public boolean black;
        public boolean mismatch;
        float offsetX;
        float offsetY;
        float avgOffsetX;
        float avgOffsetY;
        boolean refined;
        boolean averaged;

        GridNode(int gridX, int gridY, float x, float y, boolean matrixBlack, boolean patternBlack) {
            this.gridX = gridX;
            this.gridY = gridY;
            this.x = x;
            this.y = y;
            this.black = matrixBlack;
            // black follows the read matrix; mismatch is true when the read module differs from
            // the reference pattern.
            this.mismatch = (matrixBlack != patternBlack);

            this.offsetX = 0.0F;
            this.offsetY = 0.0F;
            this.avgOffsetX = 0.0F;
            this.avgOffsetY = 0.0F;
            this.refined = false;
            this.averaged = false;
        }
    }
}
