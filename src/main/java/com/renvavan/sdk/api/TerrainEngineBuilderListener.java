/*
 * Single callback that receives a TerrainEngine instance through onTerrainEngineCreated.
 */
package com.renvavan.sdk.api;

public interface TerrainEngineBuilderListener {
    void onTerrainEngineCreated(TerrainEngine te);
}
