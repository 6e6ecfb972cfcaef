# the smith: fire anywhere opens the forge
area 1 0 0 240 320
area 900 0 0 240 320
event 900
shop
end
