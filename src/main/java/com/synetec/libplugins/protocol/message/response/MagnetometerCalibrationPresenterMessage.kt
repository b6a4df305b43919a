package com.synetec.libplugins.protocol.message.response

import com.synetec.datastructs.DialogPresenter
import com.synetec.libplugins.protocol.MessageType
import com.synetec.libplugins.protocol.message.Consumable
import com.synetec.libplugins.protocol.message.ResponseMessage

/**
 * @property dialogPresenter the status of the magnetometer calibration
 */
data class MagnetometerCalibrationPresenterMessage(
        val dialogPresenter: DialogPresenter
) : ResponseMessage(MessageType.MAGNETOMETER_PRESENTER), Consumable
