// Stand-in for TensorFlow's Android inference interface, whose native part loads only on Android:
// the members the app calls, loading the model from the assets and running it with TensorFlow Java.
package org.tensorflow.contrib.android;

import android.content.res.AssetManager;

import org.tensorflow.Graph;
import org.tensorflow.Result;
import org.tensorflow.Session;
import org.tensorflow.Tensor;
import org.tensorflow.ndarray.Shape;
import org.tensorflow.ndarray.buffer.DataBuffers;
import org.tensorflow.proto.GraphDef;
import org.tensorflow.types.TFloat32;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TensorFlowInferenceInterface {
    private static final String ASSET_FILE_PREFIX = "file:///android_asset/";

    private final Session session;
    private final Map<String, Tensor> feeds = new LinkedHashMap<>();
    private final Map<String, Tensor> fetches = new HashMap<>();

    public TensorFlowInferenceInterface(AssetManager assetManager, String model) {
        Graph graph = new Graph();
        // The asset prefix is always cut off unchecked, unlike TensorFlow's version, which also
        // opens a plain file path.
        try (InputStream in = assetManager.open(model.substring(ASSET_FILE_PREFIX.length()))) {
            graph.importGraphDef(GraphDef.parseFrom(in));
        } catch (IOException e) {
            graph.close();
            throw new RuntimeException("Failed to load model from '" + model + "'", e);
        }
        session = new Session(graph);
    }

    public void feed(String inputName, float[] src, long... dims) {
        feeds.put(inputName, TFloat32.tensorOf(Shape.of(dims), DataBuffers.of(src)));
    }

    /**
     * enableStats is ignored; TensorFlow's version uses it to gather run statistics.
     */
    public void run(String[] outputNames, boolean enableStats) {
        Session.Runner runner = session.runner();
        for (Map.Entry<String, Tensor> feed : feeds.entrySet()) {
            runner.feed(feed.getKey(), feed.getValue());
        }
        for (String outputName : outputNames) {
            runner.fetch(outputName);
        }
        Result result = runner.run();
        for (int i = 0; i < outputNames.length; i++) {
            fetches.put(outputNames[i], result.get(i));
        }
        for (Tensor tensor : feeds.values()) {
            tensor.close();
        }
        feeds.clear();
    }

    /**
     * An unknown name throws NullPointerException here, where TensorFlow's version throws
     * IllegalArgumentException.
     */
    public void fetch(String outputName, float[] dst) {
        ((TFloat32) fetches.get(outputName)).copyTo(DataBuffers.of(dst, false, false));
    }
}
