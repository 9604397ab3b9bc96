// Stand-in for ML Kit's recognized Text: blocks are tesseract's paragraphs (split at blank lines), lines its lines.
package com.google.mlkit.vision.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Text {
    private final List<TextBlock> blocks = new ArrayList<>();
    private final String text;

    Text(String tesseractOutput) {
        List<String> blockTexts = new ArrayList<>();
        for (String paragraph : tesseractOutput.replace("\f", "").split("\\n\\s*\\n")) {
            List<Line> lines = new ArrayList<>();
            for (String line : paragraph.split("\\n")) {
                if (!line.trim().isEmpty()) lines.add(new Line(line.trim()));
            }
            if (lines.isEmpty()) continue;
            TextBlock block = new TextBlock(lines);
            blocks.add(block);
            blockTexts.add(block.getText());
        }
        text = String.join("\n", blockTexts);
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return Collections.unmodifiableList(blocks);
    }

    public static class TextBlock {
        private final List<Line> lines;

        TextBlock(List<Line> lines) {
            this.lines = lines;
        }

        public String getText() {
            List<String> texts = new ArrayList<>();
            for (Line line : lines) texts.add(line.getText());
            return String.join("\n", texts);
        }

        public List<Line> getLines() {
            return Collections.unmodifiableList(lines);
        }
    }

    /**
     * Lines hold only their text in this stub, while ML Kit's also give bounding boxes, corner
     * points and elements.
     */
    public static class Line {
        private final String text;

        Line(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
