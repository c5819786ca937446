/*
 * Maps the session's folder model onto an S3 client. The session's place is either a bucket (root)
 * plus a vector of folder names (path), or the bucket list when bucketList is set. parts turns
 * each name given to an operation into a bucket followed by key segments, with relative names
 * starting from the current place, and join rebuilds an object key from those segments. Folders
 * below a bucket exist only as key prefixes and zero-length marker objects, so listing, making,
 * removing and moving folders all work through prefixes. The client exists from connectSession to
 * disconnectSession.
 */
package com.elrorio.filetransfer;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A session with an Amazon S3 service, or one that speaks its protocol. The top folder lists the
 * buckets; below a bucket, the parts of the object keys up to each {@link #SEPARATOR} are the
 * folders. The place in it is the bucket (the root) and the folders below it (the path).
 */
public class SecureFileTransfer extends AbstractFileTransfer {

    public static final String SEPARATOR = SLASH;

    private final ClientConfiguration configuration;
    private final String endpoint;
    /**
     * Null until connectSession has checked the credentials, and null again after
     * disconnectSession.
     */
    private AmazonS3 client;
    private String root;
    /**
     * Folder names below root, from the first to the last; empty at a bucket's top.
     */
    private Vector path = new Vector();
    private boolean bucketList = true;

    /**
     * @param accessKey the access key of the account
     * @param secretKey its secret key
     * @param endpoint  host and port of the service
     */
    public SecureFileTransfer(String accessKey, String secretKey, ClientConfiguration configuration, String endpoint) {
        // The access key is passed as the base class's user and the secret key as its password,
        // and connectSession uses them as the credentials. The port is 0 because the endpoint
        // carries it.
        super(endpoint, accessKey, secretKey, 0);
        this.configuration = configuration;
        this.endpoint = endpoint;
    }

    protected void connectSession() {
        if (timeout > 0) {
            // One timeout serves both the connect and the socket reads; zero or less leaves the
            // configuration as it is.
            configuration.setConnectionTimeout((int) timeout);
            configuration.setSocketTimeout((int) timeout);
        }
        if (proxyHost != null) {
            configuration.setProxyHost(proxyHost);
            configuration.setProxyPort(proxyPort);
            configuration.setProxyUsername(proxyUser);
            configuration.setProxyPassword(proxyPassword);
        }
        // Path-style access puts the bucket in the URL path, so the bucket need not be part of the
        // endpoint's host name. The region given here only names the signing region for the
        // endpoint.
        AmazonS3 s3 = AmazonS3ClientBuilder.standard()
                .withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(user, password)))
                .withClientConfiguration(configuration)
                .withEndpointConfiguration(new AwsClientBuilder.EndpointConfiguration(endpoint,
                        Regions.US_EAST_1.getName()))
                .withPathStyleAccessEnabled(true)
                .withChunkedEncodingDisabled(true)
                .build();
        // asked once, so that a wrong key or a closed port fails the connect
        s3.listBuckets();
        // Assigned only after listBuckets succeeds, so a failed connect does not leave a half-made
        // client in the field.
        client = s3;
    }

    protected void disconnectSession() {
        // shutdown releases the client's resources, and clearing the field makes getContext return
        // null.
        client.shutdown();
        client = null;
    }

    public boolean isAborted() {
        return client != null;
    }

    public Object getContext() {
        return client;
    }

    protected AbstractFileTransfer newInstance() {
        return new SecureFileTransfer(user, password, configuration, endpoint);
    }

    // The place in the service

    public String getRoot() {
        return root;
    }

    /** Goes into a bucket; null goes to the list of buckets. */
    public void setRoot(String bucket) {
        root = bucket;
        // A null bucket also switches to the bucket list; path is left as it is.
        bucketList = bucket == null;
    }

    /** The folders below the bucket, as Strings. */
    public Vector getPath() {
        // Returns the vector itself, not a copy, so changes made to it move the session.
        return path;
    }

    public void setPath(Vector path) {
        // Copied, so later changes to the caller's vector do not move the session.
        this.path = new Vector(path);
    }

    /** Whether the session is at the list of buckets. */
    public boolean isBucketList() {
        return bucketList;
    }

    public void setBucketList(boolean bucketList) {
        this.bucketList = bucketList;
        if (bucketList) {
            resetPath();
        }
    }

    /** Goes to the list of buckets. */
    public void resetPath() {
        root = null;
        path.clear();
        bucketList = true;
    }

    public void deleteBucket(String bucket) throws FileTransferException {
        try {
            client.deleteBucket(bucket);
        } catch (RuntimeException e) {
            throw FileTransferException.wrap(e);
        }
        // The event's directory is where the session is after the delete.
        fire(new FileTransferDeleteDirEvent(this, bucket, getCurrentDirectory()));
    }

    public String getCurrentDirectory() {
        // Built as SEPARATOR, then the bucket and each folder, each followed by SEPARATOR. At the
        // bucket list the result is SEPARATOR alone; everywhere else it ends with SEPARATOR.
        StringBuilder dir = new StringBuilder(SEPARATOR);
        if (!bucketList) {
            dir.append(root).append(SEPARATOR);
            for (int i = 0; i < path.size(); i++) {
                dir.append(path.elementAt(i)).append(SEPARATOR);
            }
        }
        return dir.toString();
    }

    public void changeDirectory(String dir) throws FileTransferException {
        // The argument is resolved like any other name, so relative and '..' parts start from the
        // current place. Example: in bucket b at folder x, a name made of '..' then y gives parts
        // b, y, so root becomes b and path becomes y.
        Vector parts = parts(dir);
        if (parts.isEmpty()) {
            resetPath();
        } else {
            // parts is a fresh vector, so once the bucket is taken off it can become the path
            // directly.
            setRoot((String) parts.remove(0));
            path = parts;
        }
        fire(new FileTransferChangeDirEvent(this, getCurrentDirectory()));
    }

    public void goUp() throws FileTransferException {
        // At a bucket's top, going up leaves the bucket for the list of buckets.
        if (!path.isEmpty()) {
            path.removeElementAt(path.size() - 1);
        } else {
            resetPath();
        }
        fire(new FileTransferChangeDirEvent(this, getCurrentDirectory()));
    }

    // Entries

    protected Vector list(String dir) {
        // A null dir lists the current place; a place with no parts is the bucket list.
        Vector parts = dir == null ? parts("") : parts(dir);
        Vector entries = new Vector();
        if (parts.isEmpty()) {
            for (Iterator i = client.listBuckets().iterator(); i.hasNext(); ) {
                Bucket bucket = (Bucket) i.next();
                entries.addElement(new FileTransferEntry(bucket.getName(), SEPARATOR, true, false, 0,
                        bucket.getCreationDate(), true, true));
            }
            return entries;
        }
        String bucket = (String) parts.remove(0);
        // The prefix ends with SEPARATOR, or is empty at a bucket's top, so only keys inside the
        // folder match. With the delimiter, deeper keys come back folded into common prefixes,
        // which become the folder entries.
        String prefix = join(parts, true);
        ListObjectsRequest request = new ListObjectsRequest().withBucketName(bucket).withPrefix(prefix)
                .withDelimiter(SEPARATOR);
        // Listings come in batches; each truncated batch is followed by the next one until the
        // last.
        for (ObjectListing listing = client.listObjects(request); ; listing = client.listNextBatchOfObjects(listing)) {
            for (Iterator i = listing.getCommonPrefixes().iterator(); i.hasNext(); ) {
                String folder = (String) i.next();
                entries.addElement(new FileTransferEntry(lastSegment(folder), folder, true, false, 0, null, true,
                        true));
            }
            for (Iterator i = listing.getObjectSummaries().iterator(); i.hasNext(); ) {
                S3ObjectSummary object = (S3ObjectSummary) i.next();
                // The key equal to the prefix is the folder's own zero-length marker written by
                // mkdir, so it is not listed as a file inside itself.
                if (!object.getKey().equals(prefix)) {
                    entries.addElement(new FileTransferEntry(lastSegment(object.getKey()), object.getKey(), false,
                            false, object.getSize(), object.getLastModified(), true, true));
                }
            }
            if (!listing.isTruncated()) {
                return entries;
            }
        }
    }

    /** Makes a bucket, or below one the empty object that stands for a folder. */
    protected void mkdir(String dir) {
        // A single part makes a bucket. More parts make an empty object whose key ends with
        // SEPARATOR, so the folder shows up as a common prefix in listings before it holds any
        // files.
        Vector parts = parts(dir);
        String bucket = (String) parts.remove(0);
        if (parts.isEmpty()) {
            client.createBucket(bucket);
        } else {
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentLength(0);
            client.putObject(bucket, join(parts, true), new ByteArrayInputStream(new byte[0]), metadata);
        }
    }

    protected void rmdir(String dir) {
        Vector parts = parts(dir);
        String bucket = (String) parts.remove(0);
        if (parts.isEmpty()) {
            client.deleteBucket(bucket);
        } else {
            // Only the folder's marker object is deleted; objects under its prefix stay.
            client.deleteObject(bucket, join(parts, true));
        }
    }

    protected void rm(String name) {
        String[] object = object(name);
        client.deleteObject(object[0], object[1]);
    }

    /** Moves an object, or a folder: every key under its prefix. */
    protected void mv(String from, String to) {
        String[] source = object(from);
        String[] target = object(to);
        // The keys under a prefix can span several batches, so every truncated listing is
        // followed.
        for (ObjectListing listing = client.listObjects(source[0], source[1]); ; listing = client.listNextBatchOfObjects(listing)) {
            for (Iterator i = listing.getObjectSummaries().iterator(); i.hasNext(); ) {
                String key = ((S3ObjectSummary) i.next()).getKey();
                // Example: moving b, docs to b, old copies docs SEPARATOR a.txt to old SEPARATOR
                // a.txt, then deletes the source. docs2 SEPARATOR x shares the listing prefix but
                // fails this check and stays. Each key is copied before it is deleted, so a failed
                // copy leaves the source in place.
                if (key.equals(source[1]) || key.startsWith(source[1] + SEPARATOR)) {
                    client.copyObject(source[0], key, target[0], target[1] + key.substring(source[1].length()));
                    client.deleteObject(source[0], key);
                }
            }
            if (!listing.isTruncated()) {
                return;
            }
        }
    }

    public long getCreationTime(String name) throws FileTransferException {
        return metadata(name).getContentLength();
    }

    public Date getLastModified(String name) throws FileTransferException {
        return metadata(name).getLastModified();
    }

    // Contents

    protected InputStream retrieve(String name, long offset) {
        String[] object = object(name);
        GetObjectRequest request = new GetObjectRequest(object[0], object[1]);
        // A positive offset asks for the range from that byte to the end, for resuming; 0 fetches
        // the whole object.
        if (offset > 0) {
            request.setRange(offset);
        }
        return client.getObject(request).getObjectContent();
    }

    /** An object cannot be written from an offset on: unless it is already whole, the file goes up whole. */
    protected void upload(File file, String name, long offset) throws FileTransferException {
        // Example: a 1000-byte file with offset 1000 keeps that offset, while the same file with
        // offset 400 goes up from 0.
        super.upload(file, name, offset == file.length() ? offset : 0);
    }

    /** Stores an object; an object cannot be written from an offset on. */
    protected void store(InputStream in, long length, String name, long offset) throws IOException {
        if (offset > 0) {
            // The object's name becomes the exception's message.
            throw new IOException(name);
        }
        String[] object = object(name);
        ObjectMetadata metadata = new ObjectMetadata();
        PutObjectRequest request = new PutObjectRequest(object[0], object[1], in, metadata);
        // A negative length leaves the content length unset.
        if (length >= 0) {
            metadata.setContentLength(length);
            // the signature reads the whole stream first, then rewinds it
            request.getRequestClientOptions().setReadLimit((int) Math.min(length + 1, Integer.MAX_VALUE));
        }
        client.putObject(request);
    }

    /** A stream whose bytes become the object when it is closed. */
    public OutputStream openOutputStream(final String name, long offset, boolean append) throws FileTransferException {
        // Only a whole new object can be written, so any offset or append is refused before
        // anything is buffered.
        if (offset > 0 || append) {
            throw new FileTransferException(new IOException(name));
        }
        // All bytes are held in memory until close, which stores them as one object of exactly the
        // written size.
        return new ByteArrayOutputStream() {
            public void close() throws IOException {
                store(new ByteArrayInputStream(toByteArray()), size(), name, 0);
            }
        };
    }

    /**
     * Runtime errors of the S3 client, such as one for a missing object, are wrapped into
     * FileTransferException.
     */
    private ObjectMetadata metadata(String name) throws FileTransferException {
        String[] object = object(name);
        try {
            return client.getObjectMetadata(object[0], object[1]);
        } catch (RuntimeException e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** The bucket and key of an object. */
    private String[] object(String name) {
        Vector parts = parts(name);
        String bucket = (String) parts.remove(0);
        // The key gets no trailing SEPARATOR, as a file's key. Example: parts b, x, f.txt give
        // bucket b and key x SEPARATOR f.txt.
        return new String[]{bucket, join(parts, false)};
    }

    /** The parts of a path from the top: the bucket first, then the folders and name below it. */
    private Vector parts(String name) {
        Vector parts = new Vector();
        // Names starting with SEPARATOR are absolute. Other names start from root and path, except
        // at the bucket list, where they start from the top.
        if (!name.startsWith(SEPARATOR) && !bucketList) {
            parts.addElement(root);
            parts.addAll(path);
        }
        String[] names = name.split(SEPARATOR);
        for (int i = 0; i < names.length; i++) {
            // '..' drops the last part. Empty segments, left by doubled or leading separators, and
            // '.' are skipped.
            if (names[i].equals("..") && !parts.isEmpty()) {
                parts.removeElementAt(parts.size() - 1);
            } else if (names[i].length() > 0 && !names[i].equals(".")) {
                parts.addElement(names[i]);
            }
        }
        return parts;
    }

    private static String join(List parts, boolean folder) {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            key.append(parts.get(i));
            // Example: parts a, b give a SEPARATOR b with folder false, and a SEPARATOR b
            // SEPARATOR with folder true. No parts give an empty key either way.
            if (i < parts.size() - 1 || folder) {
                key.append(SEPARATOR);
            }
        }
        return key.toString();
    }
}
