package com.valbevan.cashflow.balancesheet;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.UrlEncodedContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * An uncaught-exception handler that also posts form-encoded error reports from a background task.
 */
public class ZOMG implements UncaughtExceptionHandler {

    /**
     * Sent as the "v" field of every report. If it is never assigned, the map holds null for "v".
     */
    public static String version;

    private static UncaughtExceptionHandler previousHandler = null;

    private static class ReportTask extends AsyncTask<UrlEncodedContent, Integer, List<Integer>> {

        @Override
        protected List<Integer> doInBackground(UrlEncodedContent... content) {
            List<Integer> results = new LinkedList<Integer>();
            try {
                HttpRequestFactory requestFactory = HTTP_TRANSPORT.createRequestFactory();
                GenericUrl url = new GenericUrl( System.getProperty( "zomg.url", "http://crash-reports.example/appcontent/zomg.php" ) );
                HttpResponse response = requestFactory.buildPostRequest( url, content[0] ).execute();
                results.add( response.getStatusCode() );
                response.disconnect();
            } catch( IOException e ) {
                Log.d( TAG, "unable to report error: ", e );
                results.add( 599 );
            }
            return results;
        }

        @Override
        protected void onProgressUpdate( Integer... progress ) {
        }

        @Override
        protected void onPostExecute( List<Integer> statuses ) {
        }

    }

    final static HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    final static JsonFactory JSON_FACTORY = new JacksonFactory();
    private final static String TAG = "ZOMG";

    /**
     * There are three cases. With no handler installed, ZOMG becomes the default. If a different
     * handler is installed, it is wrapped in a ZOMG so both run. If a ZOMG instance is already the
     * default, nothing changes.
     */
    public static void registerDefaultExceptionHandler() {
        UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        final ZOMG zomg = new ZOMG();
        if( currentHandler == null ) {
            Log.d( TAG, "Setting ZOMG as default handler" );
            Thread.setDefaultUncaughtExceptionHandler( zomg );
        } else if( !(currentHandler instanceof ZOMG) ) {
            Log.d( TAG, "Setting ZOMG as new embedded handler" );
            final UncaughtExceptionHandler handler = currentHandler;
            // report first, then hand the exception on to the previously installed handler
            Thread.setDefaultUncaughtExceptionHandler( new ZOMG() {
                @Override
                public void uncaughtException( Thread thread, Throwable ex ) {
                    zomg.uncaughtException( thread, ex );
                    handler.uncaughtException( thread, ex );
                }
            } );
        } else {
            Log.d( TAG, "Skipping because default handler is already ZOMG" );
        }
    }

    public static void reportError( String className, String methodName, Throwable throwable ) {
        reportError( className, methodName, throwable, null );
    }

    /**
     * Builds the report fields and posts them asynchronously. Any Exception raised while building
     * them, including one from a null throwable, is caught and logged, so it never reaches the
     * caller. Returns the posting task, or null when the fields could not be built.
     */
    public static AsyncTask<UrlEncodedContent, Integer, List<Integer>> reportError( String className, String methodName, Throwable throwable, String optionalBody ) {

        ReportTask task = null;
        try {

            StringBuilder es = new StringBuilder();

            // for caused by exceptions, include all causes and their separate stack traces
            appendException( es, throwable );

            Map<String,Object> paramMaps = new HashMap<String,Object>();
            paramMaps.put( "c", className ); // "c" is the reporting class name
            paramMaps.put( "v", version );
            paramMaps.put( "m", methodName ); // "m" is the reporting method name
            paramMaps.put( "e", es.toString() );
            // The "b" field is sent only when a body is supplied.
            if( optionalBody != null ) {
                paramMaps.put( "b", optionalBody );
            }

            UrlEncodedContent urlEncodedContent = new UrlEncodedContent( paramMaps );
            // A new task is created for each report, because an AsyncTask instance can only be
            // executed once.
            task = new ReportTask();
            task.execute( urlEncodedContent );

        } catch( Exception themostdangerouspart ) {
            Log.d( TAG, "unable to report error: ", themostdangerouspart );
        }
        return task;
    }

    /**
     * The "c" field is taken from the runtime class name of the passed Context.
     */
    public static void reportError( Context context, String methodName, Throwable throwable ) {
        reportError( context.getClass().getName(), methodName, throwable );
    }

    public static void reportError( Context context, String methodName, Throwable throwable, String optionalBody ) {
        reportError( context.getClass().getName(), methodName, throwable, optionalBody );
    }

    /**
     * Recurses once per level of the cause chain. Each level writes a header line such as
     * "java.lang.IllegalStateException: boom at ...", with ": message" dropped when the message is
     * null. It then writes one stack frame per line, followed by "Caused by:" and the next cause.
     */
    private static void appendException( StringBuilder es, Throwable e ) {
        if( e.getMessage() != null ) {
            es.append( e.getClass().getName() + ": " + e.getMessage() + " at ...\n" );
        } else {
            es.append( e.getClass().getName() + " at ...\n" );
        }
        for( StackTraceElement s : e.getStackTrace() ) {
            es.append( s.toString() + "\n" );
        }
        Throwable cause = e.getCause();
        if( cause != null ) {
            es.append( "\nCaused by:\n\n" );
            appendException( es, cause );
        }
    }

    @Override
    public void uncaughtException( Thread t, Throwable e ) {
        Log.d( TAG, "uncaughtException: " + e.getMessage() );
        // The process may end once this returns, so the report is posted before going on.
        try {
            reportError( "uncaughtException", "uncaughtException", e, null ).get();
        } catch( Exception notSent ) {
            Log.d( TAG, "unable to report error: ", notSent );
        }
        if( previousHandler != null ) {
            previousHandler.uncaughtException( t, e );
        }
    }

}
