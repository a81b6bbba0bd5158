-- Walks ProFirebase's jobs in the order a user would, each step from the listener of the event
-- before it, and prints every event that Lua gets.
local pro = require("com.mivivel.womendiary")

local email, password = "reader@example.com", "secret1"
local backup, restored = "target/boxes.zip", "target/restored.zip"
local file = io.open(backup, "wb")
file:write("boxes of the diary")
file:close()

local steps = {
    function() pro.createUser(email, password) end,
    function() pro.uploadZipToFirebase(backup) end,
    function() pro.downloadZipFile(restored) end,
    function()
        print("restored: " .. io.open(restored, "rb"):read("*a"))
        -- No backup is under production/ yet, so this download fails.
        pro.setProduction()
        pro.downloadZipFile(restored)
    end,
    function() pro.uploadZipToFirebase(backup) end,
    function() pro.signOut() end,
    function() pro.loginUser(email, "wrong password") end,
    function() pro.loginUser(email, password) end,
    function()
        -- The reset reports nothing to Lua; the Firebase Auth stand-in logs it.
        pro.sendResetPadssword(email)
        pro.loginFacebook("facebook-token-of-reader")
    end,
    function() pro.purchase("premium") end,
}

local step = 1
local function onEvent(event)
    local fields = {}
    for key, value in pairs(event) do fields[#fields + 1] = key .. "=" .. tostring(value) end
    table.sort(fields)
    print(table.concat(fields, " "))
    step = step + 1
    if steps[step] then steps[step]() end
end

for _, name in ipairs({"loginResult", "isLoggedIn", "createResult", "loginFacebook",
        "uploadZipToFirebase", "downloadZipFile", "transactionCallback"}) do
    Runtime:addEventListener(name, onEvent)
end
steps[1]()
