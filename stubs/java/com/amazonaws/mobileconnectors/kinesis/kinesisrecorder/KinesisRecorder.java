// Stand-in for KinesisRecorder of aws-android-sdk-kinesis, which no registry serves.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import android.util.Base64;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.DefaultRequest;
import com.amazonaws.auth.AWS4Signer;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.http.HttpMethodName;
import com.amazonaws.regions.Regions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for KinesisRecorder of AWS's aws-android-sdk-kinesis, which no registry serves; it has
 * only the members the log receivers call, on the served aws-android-sdk-core.
 * saveRecord keeps each record in the recorder's folder, in a file named after its stream, one
 * Base64 line per record (the records themselves end in a line break).
 * submitAllRecords needs the provider's credentials, then sends each stream's records to Kinesis
 * (PutRecords, signed with those credentials) and keeps only the records Kinesis did not take.
 * Where no AWS service can be reached it throws an AmazonClientException and the records stay saved.
 */
public class KinesisRecorder {
    private final File directory;
    private final Regions region;
    private final AWSCredentialsProvider credentialsProvider;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
        this.directory = directory;
        this.region = region;
        this.credentialsProvider = credentialsProvider;
    }

    /**
     * Appends with no size cap, whereas the SDK's recorder keeps its saved records under a disk
     * byte limit set through KinesisRecorderConfig.
     */
    public void saveRecord(String data, String streamName) {
        synchronized (KinesisRecorder.class) {
            directory.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(directory, streamName), true)) {
                out.write((Base64.encodeToString(data.getBytes("UTF-8"), Base64.NO_WRAP) + "\n").getBytes("UTF-8"));
            } catch (IOException e) {
                throw new AmazonClientException("Error saving record", e);
            }
        }
    }

    /**
     * Each stream's saved records go out in one PutRecords call here, whereas the SDK's recorder
     * reads and sends them in batches.
     */
    public void submitAllRecords() {
        synchronized (KinesisRecorder.class) {
            File[] streams = directory.listFiles();
            if (streams == null || streams.length == 0) {
                return;
            }
            AWSCredentials credentials = credentialsProvider.getCredentials();
            for (File stream : streams) {
                try {
                    submitStream(stream, credentials);
                } catch (IOException | JSONException e) {
                    throw new AmazonClientException("Error submitting records of " + stream.getName(), e);
                }
            }
        }
    }

    private void submitStream(File stream, AWSCredentials credentials) throws IOException, JSONException {
        List<String> records = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(stream), "UTF-8"))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                records.add(line);
            }
        }
        JSONArray entries = new JSONArray();
        for (String record : records) {
            entries.put(new JSONObject().put("Data", record).put("PartitionKey", UUID.randomUUID().toString()));
        }
        byte[] body = new JSONObject().put("StreamName", stream.getName()).put("Records", entries)
                .toString().getBytes("UTF-8");

        DefaultRequest<Void> request = new DefaultRequest<>("AmazonKinesis");
        request.setEndpoint(URI.create("https://kinesis." + region.getName() + ".amazonaws.com"));
        request.setHttpMethod(HttpMethodName.POST);
        request.addHeader("X-Amz-Target", "Kinesis_20131202.PutRecords");
        request.addHeader("Content-Type", "application/x-amz-json-1.1");
        request.addHeader("Content-Length", String.valueOf(body.length));
        request.setContent(new ByteArrayInputStream(body));
        AWS4Signer signer = new AWS4Signer();
        signer.setServiceName("kinesis");
        signer.setRegionName(region.getName());
        signer.sign(request, credentials);

        HttpURLConnection connection = (HttpURLConnection) request.getEndpoint().toURL().openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                AmazonServiceException e = new AmazonServiceException(read(connection.getErrorStream()));
                e.setStatusCode(code);
                e.setServiceName("AmazonKinesis");
                throw e;
            }
            JSONArray results = new JSONObject(read(connection.getInputStream())).getJSONArray("Records");
            StringBuilder failed = new StringBuilder();
            for (int i = 0; i < records.size(); i++) {
                if (results.getJSONObject(i).has("ErrorCode")) {
                    failed.append(records.get(i)).append("\n");
                }
            }
            if (failed.length() == 0) {
                stream.delete();
            } else {
                try (OutputStream out = new FileOutputStream(stream)) {
                    out.write(failed.toString().getBytes("UTF-8"));
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = stream.read(buffer); n != -1; n = stream.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
