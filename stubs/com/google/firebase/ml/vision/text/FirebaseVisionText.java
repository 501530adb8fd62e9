// Replacement for Firebase ML Kit's recognition result: the recognised text in blocks (paragraphs).
package com.google.firebase.ml.vision.text;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionText {

    private final List<TextBlock> blocks = new ArrayList<>();

    FirebaseVisionText(String text) {
        // Blocks are blank-line-separated text runs, not ML Kit's detected regions.
        for (String block : text.split("\\n\\s*\\n")) {
            if (!block.trim().isEmpty()) {
                blocks.add(new TextBlock(block.trim() + "\n"));
            }
        }
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    public static class TextBlock {
        private final String text;

        TextBlock(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
