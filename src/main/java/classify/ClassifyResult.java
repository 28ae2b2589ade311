package classify;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes a picture classifier found, best first.
 */
public class ClassifyResult {
    private final List<ClassifyItem> items = new ArrayList<>();

    public List<ClassifyItem> getItems() {
        return items;
    }

    /** One class: its id (the model's label) and confidence 0..1. */
    public static class ClassifyItem {
        private final String id;
        private final double confidence;

        public ClassifyItem(String id, double confidence) {
            this.id = id;
            this.confidence = confidence;
        }

        public String getId() {
            return id;
        }

        public double getConfidence() {
            return confidence;
        }

        @Override
        public String toString() {
            return id + ":" + confidence;
        }
    }
}
