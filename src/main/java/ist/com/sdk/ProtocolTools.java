/*
 * Builds request byte arrays for device commands and decodes the replies, choosing the encoder or
 * decoder from the device's EGattMessage type. Most operations come as a pair: a _request method
 * that returns bytes to send and a _response or getter that reads what came back. The one-argument
 * overloads pass a null device, which lands on the generic ProtocolToolsHolder helper at the end
 * of each chain. Inside a chain, CT3 usually has its own helper, while CT2_5 and the four types
 * after it (CT3_YUWELL, CT3_PLUS, CT3_ULTRASONIC, CT4) share the CT2_5 helper, though several
 * methods depart from this. The outer class holds no fields, and the dispatchers only pick a
 * static helper. The nested Glucose and GlucoseByTransmitter classes decode reading frames
 * themselves, and Verify is a plain holder returned by verify.
 */
package ist.com.sdk;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance fields, so a result depends only on the arguments and on what the static
 * ProtocolToolsHolder helpers return.
 */
public class ProtocolTools {
    /**
     * FAIL is 255, the largest value an unsigned byte can hold, kept apart from the zero success
     * code.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = 255;

    /**
     * Codes 1 to 3 lie strictly between SUCCESS and FAIL, so no two of the five int constants
     * share a value.
     */
    public static final int CHECK_FAIL_POWER = 1;
    public static final int CHECK_FAIL_TEMPERATURE = 2;
    public static final int CHECK_FAIL_IW = 3;

    /**
     * No device type is consulted here; every message goes through the single verifyHolder
     * decoder, which fills the Verify holder.
     */
    public Verify verify(byte[] message) {
        return ProtocolToolsHolder.verifyHolder(message);
    }

    /**
     * Same as the two-argument form with a null device, which is the only path in that method that
     * yields bytes.
     */
    public byte[] handshake_request(String psw) {
        return handshake_request(psw, null);
    }

    /**
     * Only a null device reaches the holder; any non-null device, whatever its EGattMessage type,
     * gets null, so callers must handle a null request.
     */
    public byte[] handshake_request(String psw, EDevice device) {
        if (device != null) {
            return null;
        } else {
            return ProtocolToolsHolder.handshakeRequest(psw);
        }
    }

    /**
     * Delegates with a null device, so the message is actually decoded by handshakeResponse.
     */
    public boolean handshake_response(byte[] message) {
        return handshake_response(message, null);
    }

    /**
     * Mirrors handshake_request: a non-null device yields false without the message being looked
     * at.
     */
    public boolean handshake_response(byte[] message, EDevice device) {
        if (device != null) {
            return false;
        } else {
            return ProtocolToolsHolder.handshakeResponse(message);
        }
    }

    /**
     * Only CT3_YUWELL, CT3_PLUS, CT3_ULTRASONIC and CT4 are served, all by the same encoder; CT3,
     * CT2_5, any other type and a null device get null.
     */
    public byte[] modifyVoltage_request(EDevice device,int voltage) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.modifyVoltageRequest(voltage);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.modifyVoltageRequest(voltage);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.modifyVoltageRequest(voltage);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.modifyVoltageRequest(voltage);
            }
        }
        return null;
    }

    /**
     * Same type filter as modifyVoltage_request; an unmatched or null device returns 0 without
     * decoding, the same value as SUCCESS.
     */
    public int modifyVoltage_response(byte[] message,EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.modifyVoltageResponse(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.modifyVoltageResponse(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.modifyVoltageResponse(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.modifyVoltageResponse(message);
            }
        }
        return 0;
    }


    /**
     * The null device makes the two-argument form fall through to the generic checkRequest
     * encoder.
     */
    public byte[] check_request() {
        return check_request(null);
    }

    /**
     * The types are tested in order, with separate ifs and an else-if chain that behave alike
     * because every branch returns; CT3 has its own encoder, CT2_5 and the four after it share
     * checkRequest_CT2_5.
     */
    public byte[] check_request(EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.checkRequest_CT3();
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.checkRequest_CT2_5();
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.checkRequest_CT2_5();
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.checkRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.checkRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.checkRequest_CT2_5();
            }
        }
        // Reached for a null device and for any EGattMessage value not tested above.
        return ProtocolToolsHolder.checkRequest();
    }

    public int check_response(byte[] message) {
        return check_response(message, null);
    }

    /**
     * On this side the four types from CT3_YUWELL to CT4 are decoded by checkResponse_CT3_A, not
     * by the CT2_5 decoder their request used, so request and response helpers do not pair by name
     * for them.
     */
    public int check_response(byte[] message, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.checkResponse_CT3(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.checkResponse_CT2_5(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.checkResponse_CT3_A(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.checkResponse_CT3_A(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.checkResponse_CT3_A(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.checkResponse_CT3_A(message);
            }
        }
        // Null and unlisted devices are decoded by the generic checkResponse.
        return ProtocolToolsHolder.checkResponse(message);
    }

    /**
     * Passes iw through to the CT3 decoder and to checkResponse_CT3_A_2 for the four types from
     * CT3_YUWELL to CT4; CT2_5 ignores iw and reuses its plain decoder.
     */
    public int check_response2(byte[] message, EDevice device,float iw) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.checkResponse_CT3_2(message,iw);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.checkResponse_CT2_5(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.checkResponse_CT3_A_2(message,iw);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.checkResponse_CT3_A_2(message,iw);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.checkResponse_CT3_A_2(message,iw);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.checkResponse_CT3_A_2(message,iw);
            }
        }
        // The fallback drops iw entirely and uses the same generic decoder as check_response.
        return ProtocolToolsHolder.checkResponse(message);
    }

    public int check_response_test(byte[] message) {
        return check_response_test(message, null);
    }

    /**
     * Written as one else-if chain, but the mapping matches the other dispatchers: CT3 alone,
     * CT2_5 and the four after it on the CT2_5 test decoder, generic otherwise.
     */
    public int check_response_test(byte[] message, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.checkResponseForTest_CT3(message);
            } else if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.checkResponseForTest_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.checkResponseForTest_CT2_5(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.checkResponseForTest_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.checkResponseForTest_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.checkResponseForTest_CT2_5(message);
            }
        }
        return ProtocolToolsHolder.checkResponseForTest(message);
    }

    /**
     * Null device, so the generic setDateRequest encoder builds the bytes.
     */
    public byte[] setDate_request() {
        return setDate_request(null);
    }

    /**
     * CT3 has its own encoder; CT2_5 and the four after it share setDateRequest_CT2_5; null or
     * unlisted types use the generic encoder.
     */
    public byte[] setDate_request(EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.setDateRequest_CT3();
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.setDateRequest_CT2_5();
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.setDateRequest_CT2_5();
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.setDateRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.setDateRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.setDateRequest_CT2_5();
            }
        }
        return ProtocolToolsHolder.setDateRequest();
    }

    /**
     * Delegates with a null device, so the generic setDateResponse decoder reads the reply.
     */
    public boolean setDate_response(byte[] message) {
        return setDate_response(message, null);
    }

    /**
     * Decoder choice matches setDate_request type by type, so a reply is read with the layout its
     * request was built for.
     */
    public boolean setDate_response(byte[] message, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.setDateResponse_CT3(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.setDateResponse_CT2_5(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.setDateResponse_CT2_5(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.setDateResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.setDateResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.setDateResponse_CT2_5(message);
            }
        }
        return ProtocolToolsHolder.setDateResponse(message);
    }

    public byte[] init_request() {
        return init_request(null);
    }

    /**
     * Same three-way split as the other dispatchers: CT3, the shared CT2_5 encoder, then the
     * generic one.
     */
    public byte[] init_request(EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.initRequest_CT3();
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.initRequest_CT2_5();
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.initRequest_CT2_5();
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.initRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.initRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.initRequest_CT2_5();
            }
        }
        return ProtocolToolsHolder.initRequest();
    }

    public boolean init_response(byte[] message) {
        return init_response(message, null);
    }

    /**
     * Pairs type by type with init_request; the generic initResponse handles null and unlisted
     * devices.
     */
    public boolean init_response(byte[] message, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.initResponse_CT3(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.initResponse_CT2_5(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.initResponse_CT2_5(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.initResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.initResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.initResponse_CT2_5(message);
            }
        }
        return ProtocolToolsHolder.initResponse(message);
    }

    public byte[] lowPower_request() {
        return lowPower_request(null);
    }

    /**
     * CT3 gets lowPowerRequest_CT3, CT2_5 and the four after it get the CT2_5 encoder, anything
     * else the generic one.
     */
    public byte[] lowPower_request(EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.lowPowerRequest_CT3();
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.lowPowerRequest_CT2_5();
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.lowPowerRequest_CT2_5();
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.lowPowerRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.lowPowerRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.lowPowerRequest_CT2_5();
            }
        }
        return ProtocolToolsHolder.lowPowerRequest();
    }

    public boolean lowPower_response(byte[] message) {
        return lowPower_response(message, null);
    }

    /**
     * Every listed type, CT2_5 included, is decoded by lowPowerResponse_CT3, even though
     * lowPower_request sends the CT2_5 encoding for all but CT3; only null or unlisted devices use
     * the generic decoder.
     */
    public boolean lowPower_response(byte[] message, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.lowPowerResponse_CT3(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.lowPowerResponse_CT3(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.lowPowerResponse_CT3(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.lowPowerResponse_CT3(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.lowPowerResponse_CT3(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.lowPowerResponse_CT3(message);
            }
        }
        return ProtocolToolsHolder.lowPowerResponse(message);
    }

    public byte[] pullGlucose_request(int glucoseId) {
        return pullGlucose_request(glucoseId, null);
    }

    /**
     * glucoseId is handed unchanged to whichever encoder the type selects; no range check is done
     * here.
     */
    public byte[] pullGlucose_request(int glucoseId, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.pullGlucoseRequest_CT3(glucoseId);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.pullGlucoseRequest_CT2_5(glucoseId);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.pullGlucoseRequest_CT2_5(glucoseId);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.pullGlucoseRequest_CT2_5(glucoseId);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.pullGlucoseRequest_CT2_5(glucoseId);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.pullGlucoseRequest_CT2_5(glucoseId);
            }
        }
        return ProtocolToolsHolder.pullGlucoseRequest(glucoseId);
    }

    /**
     * Argument order differs from the four-argument overload: count comes before device here and
     * is moved after it in the call, with isPullFromTransmitter fixed to false.
     */
    public byte[] pullGlucose_series_request(int glucoseId, int count, EDevice device) {
        return pullGlucose_series_request(glucoseId,device,count,false);
    }



    /**
     * Accepts only CT2_5 and the four after it; CT3, unlisted types and a null device all get
     * null, with no generic fallback.
     */
    public byte[] pullGlucose_series_request(int glucoseId, EDevice device, int count,boolean isPullFromTransmitter) {
        if (device != null && (device.geteGattMessage() == EGattMessage.CT2_5
                || device.geteGattMessage() == EGattMessage.CT3_YUWELL
                || device.geteGattMessage() == EGattMessage.CT3_PLUS
                || device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC
                || device.geteGattMessage() == EGattMessage.CT4)) {
            // The transmitter flag takes priority, and count is then ignored entirely.
            if(isPullFromTransmitter){
                return ProtocolToolsHolder.pullGlucoseRequest_series_CT2_5_transmitter(glucoseId);
            }
            // A count of 0 selects the single-argument encoder; any other value, negative ones
            // included, is passed through, so glucoseId 100 with count 5 calls
            // pullGlucoseRequest_series_CT2_5(100, 5).
            return count==0?ProtocolToolsHolder.pullGlucoseRequest_series_CT2_5(glucoseId):ProtocolToolsHolder.pullGlucoseRequest_series_CT2_5(glucoseId,count);
        }
        return null;
    }

    public Glucose getGlucose(byte[] message) {
        return getGlucose(message, null);
    }

    /**
     * CT3 and the CT2_5 group pass the device on to their helper, while the null or unlisted
     * fallback calls getGlucose with the message only.
     */
    public Glucose getGlucose(byte[] message, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.getGlucose_CT3(message, device);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.getGlucose_CT2_5(message,device);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.getGlucose_CT2_5(message,device);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.getGlucose_CT2_5(message,device);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.getGlucose_CT2_5(message,device);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.getGlucose_CT2_5(message,device);
            }
        }
        return ProtocolToolsHolder.getGlucose(message);
    }

    /**
     * CT2_5 and the four after it share one decoder that yields CurrentGlucose entries; CT3,
     * unlisted types and a null device get null.
     */
    public List<CurrentGlucose> getCurrentGlucose_series(byte[] message,EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.pullGlucoseResponseFromTransmitter_CT2_5(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.pullGlucoseResponseFromTransmitter_CT2_5(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.pullGlucoseResponseFromTransmitter_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.pullGlucoseResponseFromTransmitter_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.pullGlucoseResponseFromTransmitter_CT2_5(message);
            }
        }
        return null;
    }


    /**
     * Defaults isPullFromTransmitter to false, which takes the branch that ignores the device
     * type.
     */
    public List<Glucose> getGlucose_series(byte[] message, EDevice device) {
        return getGlucose_series(message,device,false);
    }


    /**
     * A null device returns null before the flag is looked at.
     */
    public List<Glucose> getGlucose_series(byte[] message, EDevice device,boolean isPullFromTransmitter) {
        if (device != null) {
            // Without the flag, any non-null device, CT3 included, goes to
            // pullResponseFromTransmitter_CT2_5, because the type is not checked on this path.
            if(!isPullFromTransmitter) {
                return ProtocolToolsHolder.pullResponseFromTransmitter_CT2_5(message);
            }
            // With the flag, the entries come from getCurrentGlucose_series, so CT3 and unlisted
            // types end up with null here.
            List<CurrentGlucose> currentGlucoseList=getCurrentGlucose_series(message,device);
            // A null or empty list falls through to the final return, so the caller gets null
            // rather than an empty list.
            if(currentGlucoseList!=null&&currentGlucoseList.size()>0){
                List<Glucose> glucoseList=new ArrayList<>();
                for(CurrentGlucose currentGlucose:currentGlucoseList){
                    // Each entry keeps its raw bytes, id, iw, ib and T; the five date fields are
                    // passed as 0, and electric stays 0 because this constructor never sets it.
                    glucoseList.add(new Glucose(currentGlucose.getBytes(),currentGlucose.getGlucoseId(),0,0,0,0,0,currentGlucose.getIw(),currentGlucose.getIb(),currentGlucose.getT()));
                }
                return glucoseList;
            }
        }
        return null;
    }

    public byte[] unBind_request() {
        return unBind_request(null);
    }

    /**
     * CT3 has its own encoder, CT2_5 and the four after it share unBindRequest_CT2_5, and the
     * generic one covers null and unlisted devices.
     */
    public byte[] unBind_request(EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.unBindRequest_CT3();
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.unBindRequest_CT2_5();
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.unBindRequest_CT2_5();
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.unBindRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.unBindRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.unBindRequest_CT2_5();
            }
        }
        return ProtocolToolsHolder.unBindRequest();
    }

    public boolean unBind_response(byte[] message) {
        return unBind_response(message, null);
    }

    /**
     * Decoder choice pairs with unBind_request for each type.
     */
    public boolean unBind_response(byte[] message, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.unBindResponse_CT3(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.unBindResponse_CT2_5(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.unBindResponse_CT2_5(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.unBindResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.unBindResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.unBindResponse_CT2_5(message);
            }
        }
        return ProtocolToolsHolder.unBindResponse(message);
    }

    public byte[] glucoseByTransmitter_request(int glucoseId) {
        return glucoseByTransmitter_request(glucoseId, null);
    }

    /**
     * Only CT3 and the null or unlisted fallback produce bytes; CT2_5 and the four after it
     * explicitly return null, so for them this command yields nothing.
     */
    public byte[] glucoseByTransmitter_request(int glucoseId, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.getGlucoseByTransmitterRequest_CT3(glucoseId);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return null;
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return null;
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return null;
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return null;
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return null;
            }
        }
        return ProtocolToolsHolder.getGlucoseByTransmitterRequest(glucoseId);
    }

    /**
     * No device dispatch; the generic decoder is always used.
     */
    public GlucoseByTransmitter getGlucoseByTransmitter(byte[] message) {
        return ProtocolToolsHolder.getGlucoseByTransmitter(message);
    }

    /**
     * The CT3 decoder is exposed directly; since no device is passed, the caller picks it.
     */
    public CurrentGlucose getGlucoseByTransmitter_CT3(byte[] message) {
        return ProtocolToolsHolder.getGlucoseByTransmitter_CT3(message);
    }

    public byte[] inputBGMG_request(int glucoseMG) {
        return inputBGMG_request(glucoseMG, null);
    }

    /**
     * glucoseMG goes unchanged to the encoder chosen by type, with the generic inputBGMGRequest
     * for null and unlisted devices.
     */
    public byte[] inputBGMG_request(int glucoseMG, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.inputBGMGRequest_CT3(glucoseMG);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.inputBGMGRequest_CT2_5(glucoseMG);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.inputBGMGRequest_CT2_5(glucoseMG);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.inputBGMGRequest_CT2_5(glucoseMG);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.inputBGMGRequest_CT2_5(glucoseMG);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.inputBGMGRequest_CT2_5(glucoseMG);
            }
        }
        return ProtocolToolsHolder.inputBGMGRequest(glucoseMG);
    }

    /**
     * Calls the generic decoder directly instead of delegating to the two-argument overload; the
     * effect is the same as passing a null device.
     */
    public boolean inputBGMG_response(byte[] message) {
        return ProtocolToolsHolder.inputBGMGResponse(message);
    }

    public boolean inputBGMG_response(byte[] message, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.inputBGMGResponse_CT3(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.inputBGMGResponse_CT2_5(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.inputBGMGResponse_CT2_5(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.inputBGMGResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.inputBGMGResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.inputBGMGResponse_CT2_5(message);
            }
        }
        return ProtocolToolsHolder.inputBGMGResponse(message);
    }

    public byte[] inputKAndR_request(float k, float r) {
        return inputKAndR_request(k, r, null);
    }

    /**
     * No generic fallback: a null device or unlisted type returns null, so only CT3, CT2_5 and the
     * four after it can send k and r.
     */
    public byte[] inputKAndR_request(float k, float r, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.inputKAndR_CT3(k, r);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.inputKAndR_CT2_5(k, r);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.inputKAndR_CT2_5(k, r);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.inputKAndR_CT2_5(k, r);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.inputKAndR_CT2_5(k, r);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.inputKAndR_CT2_5(k, r);
            }
        }
        return null;
    }

    /**
     * A null or unlisted device returns true without reading the message, while the listed types
     * return whatever their decoder reports.
     */
    public boolean inputKAndR_response(byte[] message, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.inputKAndRResponse_CT3(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.inputKAndRResponse_CT2_5(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.inputKAndRResponse_CT2_5(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.inputKAndRResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.inputKAndRResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.inputKAndRResponse_CT2_5(message);
            }
        }
        return true;
    }

    /**
     * Built only for CT2_5 and the four after it; CT3, unlisted types and a null device get null.
     */
    public byte[] transmitterFormal_request(EDevice device){
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.getFormalTransmitterVersionRequest_CT2_5();
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.getFormalTransmitterVersionRequest_CT2_5();
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.getFormalTransmitterVersionRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.getFormalTransmitterVersionRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.getFormalTransmitterVersionRequest_CT2_5();
            }
        }
        return null;
    }

    /**
     * Same type filter as transmitterFormal_request; anything else returns null without decoding.
     */
    public TransmitterVersion transmitterFormal_response(byte[] message,EDevice device){
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.getFormalTransmitterVersionResponse_CT2_5(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.getFormalTransmitterVersionResponse_CT2_5(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.getFormalTransmitterVersionResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.getFormalTransmitterVersionResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.getFormalTransmitterVersionResponse_CT2_5(message);
            }
        }
        return null;
    }

    public byte[] transmitterVersion_request() {
        return transmitterVersion_request(null);
    }

    /**
     * CT3 uses its own encoder, CT2_5 and the four after it share the CT2_5 one, and the generic
     * getTransmitterVersionRequest covers the rest.
     */
    public byte[] transmitterVersion_request(EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.getTransmitterVersionRequest_CT3();
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.getTransmitterVersionRequest_CT2_5();
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.getTransmitterVersionRequest_CT2_5();
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.getTransmitterVersionRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.getTransmitterVersionRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.getTransmitterVersionRequest_CT2_5();
            }
        }
        return ProtocolToolsHolder.getTransmitterVersionRequest();
    }

    public TransmitterVersion transmitterVersion_response(byte[] message) {
        return transmitterVersion_response(message, null);
    }

    /**
     * Pairs type by type with transmitterVersion_request; the generic decoder handles null and
     * unlisted devices.
     */
    public TransmitterVersion transmitterVersion_response(byte[] message, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.getTransmitterVersionResponse_CT3(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.getTransmitterVersionResponse_CT2_5(message);
            }
            if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.getTransmitterVersionResponse_CT2_5(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.getTransmitterVersionResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.getTransmitterVersionResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.getTransmitterVersionResponse_CT2_5(message);
            }
        }
        return ProtocolToolsHolder.getTransmitterVersionResponse(message);
    }

    /**
     * There is no generic fallback here, so a null or unlisted device gets null.
     */
    public byte[] reset_request(EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.resetRequest_CT3();
            } else if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.resetRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.resetRequest_CT2_5();
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.resetRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.resetRequest_CT2_5();
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.resetRequest_CT2_5();
            }
        }
        return null;
    }

    /**
     * Null or unlisted devices return false without decoding; CT3 and the CT2_5 group use their
     * own decoders.
     */
    public boolean reset_response(byte[] message, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.resetResponse_CT3(message);
            } else if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.resetResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.resetResponse_CT2_5(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.resetResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.resetResponse_CT2_5(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.resetResponse_CT2_5(message);
            }
        }
        return false;
    }

    /**
     * Declares throws Exception, so callers must catch or propagate it; the helpers return a
     * TransmitterReset, and null or unlisted devices get null.
     */
    public TransmitterReset reset_response2(byte[] message, EDevice device) throws Exception{
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3) {
                return ProtocolToolsHolder.resetResponse_CT3_2(message);
            } else if (device.geteGattMessage() == EGattMessage.CT2_5) {
                return ProtocolToolsHolder.resetResponse_CT2_5_2(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_YUWELL) {
                return ProtocolToolsHolder.resetResponse_CT2_5_2(message);
            } else if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.resetResponse_CT2_5_2(message);
            }else if (device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC) {
                return ProtocolToolsHolder.resetResponse_CT2_5_2(message);
            }else if (device.geteGattMessage() == EGattMessage.CT4) {
                return ProtocolToolsHolder.resetResponse_CT2_5_2(message);
            }
        }
        return null;
    }

    /**
     * Only CT3_PLUS gets a request; every other type and a null device get null.
     */
    public byte[] magnetic_request(EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.magneticRequest();
            }
        }
        return null;
    }

    /**
     * Only CT3_PLUS is decoded; anything else returns false without the message being read.
     */
    public boolean magnetic_response(byte[] message, EDevice device) {
        if (device != null) {
            if (device.geteGattMessage() == EGattMessage.CT3_PLUS) {
                return ProtocolToolsHolder.magneticResponse(message);
            }
        }
        return false;
    }

    /**
     * Mutable holder with no validation; until a setter runs, the fields hold 0, null, false and
     * null.
     */
    public static class Verify{
        private byte type;
        private String category;
        private boolean isBound;
        private String name;

        public byte getType() {
            return type;
        }

        public void setType(byte type) {
            this.type = type;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public boolean isBound() {
            return isBound;
        }

        public void setBound(boolean bound) {
            isBound = bound;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return "Verify{" +
                    "type=" + type +
                    ", category='" + category + '\'' +
                    ", isBound=" + isBound +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * Holds one decoded reading; the parsing constructors overwrite the fields on each loop pass,
     * so an instance keeps only the values from the last record the loop consumed.
     */
    public static class Glucose{
        /**
         * Only the ten-argument constructor sets this; the parsing constructors leave it null.
         */
        byte[] bytes;
        int id;
        int year;
        int month;
        int day;
        int hour;
        int minute;
        float iw;//工作电流
        float ib;//背景电流
        float T;//温度
        /**
         * Set only by the parsing constructors; the ten-argument constructor leaves it at 0.
         */
        float electric;

        /**
         * Stores the values as given, with no range checks; getGlucose_series uses it with zeros
         * for the date fields.
         */
        public Glucose(byte[] bytes,int id, int year, int month, int day, int hour, int minute, float workingCurrent, float backgroundCurrent, float temperature) {
            this.bytes=bytes;
            this.id = id;
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
            this.iw = workingCurrent;
            this.ib = backgroundCurrent;
            this.T = temperature;
        }

        /**
         * Reads frames with a ByteBuffer, whose default order is big-endian, so every getShort
         * takes the high byte first.
         */
        public Glucose(byte[] message) {
            ByteBuffer buf = ByteBuffer.wrap(message);
            // Each pass reads 14 bytes but needs 15 remaining; a 14-byte message parses nothing
            // and leaves every field at 0, while a 29-byte message runs two passes, the second
            // overwriting the first.
            while (buf.remaining() >= 15) {
                //控制字
                buf.get();
                // Signed short with no mask, so bytes 0x80 0x00 give an id of -32768, unlike the
                // masked ids in the device-aware constructor.
                id = buf.getShort();
                // The byte is an offset added to 2000, so year ranges from 2000 to 2255.
                year = 2000 + (buf.get() & 0xFF);
                month = buf.get() & 0xFF;
                day = buf.get() & 0xFF;
                hour = buf.get() & 0xFF;
                minute = buf.get() & 0xFF;
                //工作电流
                iw = BigDecimal.valueOf(buf.getShort()).divide(BigDecimal.valueOf(10),1, BigDecimal.ROUND_HALF_UP).floatValue();
                //背景电流
                ib = BigDecimal.valueOf(buf.getShort()).divide(BigDecimal.valueOf(10),1, BigDecimal.ROUND_HALF_UP).floatValue();
                //温度
                byte temperatureValue=buf.get();
                // A set high bit adds half a degree to the low seven bits: 0x99 is -103 as a byte,
                // -103 - 128 = -231, masked to 25, giving 25.5.
                if ((temperatureValue & 0x80) == 0x80) {
                    T  = ((temperatureValue-128) & 0xFF)+0.5f;
                }else{
                    // With the high bit clear the byte is taken as is, so 0x19 gives 25.0.
                    T = temperatureValue & 0xFF;
                }
                //电量
                electric = buf.get() & 0xFF;
            }
        }

        /**
         * The frame layout depends on the device type; a non-null device whose type matches none
         * of the branches leaves every field at 0.
         */
        public Glucose(byte[] message, EDevice device) {
            ByteBuffer buf = ByteBuffer.wrap(message);
            if (device != null) {
                if (device.geteGattMessage() == EGattMessage.CT3) {
                    // CT3 frames are 9 bytes: control, id low and high byte, then whole and
                    // hundredths byte pairs for ib, iw and T. Bytes 3 and 25 give 3.25, a
                    // hundredths byte above 99 carries over (3 and 150 give 4.5), and T subtracts
                    // 40 from its whole byte, so 65 and 50 give 25.5; year, date and electric are
                    // left at 0.
                    while (buf.remaining() >= 9) {
                        //控制字
                        buf.get();
                        //id
                        id = (buf.get() & 0xFF) + ((buf.get() << 8) & 0xFFFF);
                        //背景电流
                        ib = (buf.get() & 0xFF) + BigDecimal.valueOf(buf.get() & 0xFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                        //工作电流
                        iw = (buf.get() & 0xFF) + BigDecimal.valueOf(buf.get() & 0xFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                        //温度
                        T = (buf.get() & 0xFF) - 40 + BigDecimal.valueOf(buf.get() & 0xFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                } else if (device.geteGattMessage() == EGattMessage.CT2_5) {
                    // CT2_5 frames are 11 bytes: the id is joined little-endian by hand (0x34 0x12
                    // gives 4660, and masking keeps a high byte of 0xFF at 65280, not negative),
                    // while ib and iw use big-endian unsigned shorts over 100, so 0x01 0xF4 gives
                    // 5.00. T keeps the CT3 minus-40 rule, and electric adds a hundredths byte to
                    // a whole byte, so 3 and 70 give 3.7.
                    while (buf.remaining() >= 11) {
                        //控制字
                        buf.get();
                        //id
                        id = (buf.get() & 0xFF) + ((buf.get() << 8) & 0xFFFF);
                        //背景电流
                        ib = BigDecimal.valueOf(buf.getShort() & 0xFFFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                        //工作电流
                        iw = BigDecimal.valueOf(buf.getShort() & 0xFFFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                        //温度
                        T = (buf.get() & 0xFF) - 40 + BigDecimal.valueOf(buf.get() & 0xFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                        //电量
                        electric = (float) ((buf.get() & 0xFF) + (buf.get() & 0xFF) * 0.01);
                    }
                } else if (device.geteGattMessage() == EGattMessage.CT3_YUWELL || device.geteGattMessage() == EGattMessage.CT3_PLUS|| device.geteGattMessage() == EGattMessage.CT3_ULTRASONIC|| device.geteGattMessage() == EGattMessage.CT4) {
                    // These four types parse exactly as the CT2_5 branch does, with the same mixed
                    // byte order and the same 11-byte frame.
                    while (buf.remaining() >= 11) {
                        //控制字
                        buf.get();
                        //id
                        id = (buf.get() & 0xFF) + ((buf.get() << 8) & 0xFFFF);
                        //背景电流
                        ib = BigDecimal.valueOf(buf.getShort() & 0xFFFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                        //工作电流
                        iw = BigDecimal.valueOf(buf.getShort() & 0xFFFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                        //温度
                        T = (buf.get() & 0xFF) - 40 + BigDecimal.valueOf(buf.get() & 0xFF).divide(BigDecimal.valueOf(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
                        //电量
                        electric = (float) ((buf.get() & 0xFF) + (buf.get() & 0xFF) * 0.01);
                    }
                }
            } else {
                // With no device, the single-argument layout and loop condition are used
                // unchanged.
                while (buf.remaining() >= 15) {
                    //控制字
                    buf.get();
                    // Unmasked signed big-endian short, as in the single-argument constructor.
                    id = buf.getShort();
                    year = 2000 + (buf.get() & 0xFF);
                    month = buf.get() & 0xFF;
                    day = buf.get() & 0xFF;
                    hour = buf.get() & 0xFF;
                    minute = buf.get() & 0xFF;
                    // Signed big-endian short divided by 10, rounded half-up to one decimal: 0x01
                    // 0x2C is 300 and gives 30.0, and 0xFF 0xFF is -1 and gives -0.1.
                    iw = BigDecimal.valueOf(buf.getShort()).divide(BigDecimal.valueOf(10),1, BigDecimal.ROUND_HALF_UP).floatValue();
                    // Same scaling as iw above, so ib can also come out negative.
                    ib = BigDecimal.valueOf(buf.getShort()).divide(BigDecimal.valueOf(10),1, BigDecimal.ROUND_HALF_UP).floatValue();
                    byte temperatureValue=buf.get();
                    // High bit set means half a degree on top of the low seven bits, as in the
                    // single-argument constructor.
                    if ((temperatureValue & 0x80) == 0x80) {
                        T  = ((temperatureValue-128) & 0xFF)+0.5f;
                    }else{
                        T = temperatureValue & 0xFF;
                    }
                    // Unsigned byte, so electric ranges from 0 to 255.
                    electric = buf.get() & 0xFF;
                }
            }
        }

        /**
         * Returns the stored array itself, not a copy, so writes by the caller show through.
         */
        public byte[] getBytes() {
            return bytes;
        }

        public int getId() {
            return id;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public int getHour() {
            return hour;
        }

        public int getMinute() {
            return minute;
        }

        public float getIw() {
            return iw;
        }

        public float getIb() {
            return ib;
        }

        public float getT() {
            return T;
        }

        public float getElectric() {
            return electric;
        }

        @Override
        public String toString() {
            return "Glucose{" +
                    "id=" + id +
                    ", year=" + year +
                    ", month=" + month +
                    ", day=" + day +
                    ", hour=" + hour +
                    ", minute=" + minute +
                    ", iw=" + iw +
                    ", ib=" + ib +
                    ", T=" + T +
                    ", electric=" + electric +
                    '}';
        }
    }

    /**
     * Decodes a one-byte reading and derives a second value from it by multiplying by 18.
     */
    public static class GlucoseByTransmitter{
        float GluMM;
        int GluMG;

        public GlucoseByTransmitter(byte[] message) {
            // Only index 1 is read, so the message needs at least two bytes, and its first byte is
            // ignored.
            byte glucoseByte = message[1];
            // The unsigned byte is divided by 10 and rounded half-up to one decimal, so 0x37 (55)
            // gives 5.5 and 0xFF gives 25.5.
            GluMM = BigDecimal.valueOf(glucoseByte & 0xFF).divide(BigDecimal.valueOf(10), 1, BigDecimal.ROUND_HALF_UP).floatValue();
            // The float is widened to double before multiplying, so 5.5 gives exactly 99, while
            // 5.3 becomes about 95.40000343 and rounds half-up to 95.
            GluMG = BigDecimal.valueOf(GluMM).multiply(BigDecimal.valueOf(18)).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
        }

        public float getGluMM() {
            return GluMM;
        }

        public int getGluMG() {
            return GluMG;
        }

        @Override
        public String toString() {
            return "GlucoseByTransmitter{" +
                    "GluMG=" + GluMG +
                    ", GluMM=" + GluMM +
                    '}';
        }
    }
}
