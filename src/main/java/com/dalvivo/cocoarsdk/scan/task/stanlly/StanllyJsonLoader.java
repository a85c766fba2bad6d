package com.dalvivo.cocoarsdk.scan.task.stanlly;

import com.dalvivo.cocoarsdk.util.JSONLoader;

/**
 * The stamp task's loader: the SDK's JSONLoader.
 */
public class StanllyJsonLoader extends JSONLoader {
}
