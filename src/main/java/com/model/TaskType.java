/*
 * Lists the server methods DataLoader can call. Each constant's name minus its 13-character prefix
 * becomes the request path, so renaming a constant changes the URL it posts to.
 */
package com.model;

/**
 * 服务器接口：每个值对应服务器上的一个方法，方法名为去掉 TaskOrMethod_ 前缀的部分
 */
public enum TaskType {
	TaskOrMethod_SettingsGet,
	TaskOrMethod_UserLogin,
	TaskOrMethod_UserGetUser,
	TaskOrMethod_MessageListChat,
	TaskOrMethod_MessageListAdminMsgs,
	TaskOrMethod_MessageSendMsg,
	TaskOrMethod_UserUploadPhoto,
	TaskOrMethod_SecondHandandLostPublish,
	TaskOrMethod_ApiGetStudentInfo,
	TaskOrMethod_ApiSaveStudentInfo,
	TaskOrMethod_EnrolGetSelfService,
	TaskOrMethod_ApiSaveData,
	/**
	 * Underscores after the prefix stay in the path, giving PhotoCollection_Photo.
	 */
	TaskOrMethod_PhotoCollection_Photo,
	TaskOrMethod_ApiImageUploadPhoto,
	TaskOrMethod_PhotoCollection_Collection,
	TaskOrMethod_DormStaff_CheckAccount,
	TaskOrMethod_ApiRoomCheck,
	TaskOrMethod_ApiRoomCheckSubmit,
	TaskOrMethod_ApiEnrollist,
	TaskOrMethod_GetGreenChannel,
	TaskOrMethod_GreenChannelSave
}
