/*
 * Steps a Graph API worker can be asked to run; State_Idle is the starting value.
 */
package com.solmero.camerax.upload;

public enum GraphTaskState 
{
    State_Idle,
    State_CheckToken,
    State_LoadTokenFromServer,
    State_LoadAlbumList,
    State_AddAlbum,
    State_UploadPhoto,
    State_WebAuthenticate,
    State_PostTwitter,
    State_PostToAlbum;
}
